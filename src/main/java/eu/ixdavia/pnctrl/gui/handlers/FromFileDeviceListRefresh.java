/*
 * Reloads a device list from the presenter's file with the XML deserializer and hands the devices,
 * plus a SearchResult built with the file header, back to that presenter. A failed read throws
 * DeviceListRefreshException, and the version-mismatch message takes precedence over the
 * deserializer's own message.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.CanvasTab;
import eu.ixdavia.pnctrl.model.DeviceDeserializator;
import eu.ixdavia.pnctrl.model.SearchResult;
import eu.ixdavia.pnctrl.model.XMLDeviceDeserializator;

public class FromFileDeviceListRefresh implements DeviceListRefresh {
	
	private final CanvasTab parent;

	public FromFileDeviceListRefresh(CanvasTab parent){
		this.parent = parent;
	}
	
	@Override
	public void refresh() throws DeviceListRefreshException {
		DeviceDeserializator deserializator = new XMLDeviceDeserializator();
		DeviceDeserializator.Result result = deserializator.deserialize(parent.getFile());
		
		if (result.success) {
			if (!result.compatibleVersion) {
				// TODO visual notification of deserialization problem
			}
			// A successful read is applied even when the version is not compatible; devices are
			// set before the matching SearchResult.
			parent.set(result.devices);
			parent.setProperties(new SearchResult(result.devices,
					result.header));
		}else{
			if(!result.compatibleVersion)
				throw new DeviceListRefreshException(Messages.OpenDevicesHandler_14);
			throw new DeviceListRefreshException(result.message);
		}
	}

	@Override
	public CanvasTab getPresenter() {
		return parent;
	}

	@Override
	public DeviceListRefresh.DeviceListRefreshType getType() {
		return DeviceListRefresh.DeviceListRefreshType.FILE_RELOAD;
	}

}
