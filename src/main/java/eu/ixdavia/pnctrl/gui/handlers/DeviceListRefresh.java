package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.CanvasTab;

/**
 * General refresher of the devices list. Generalized to not expose the UI to
 * the way of reloading or refreshing: file, DCP identifyAll..., ARP.
 * 
 */
public interface DeviceListRefresh {

	/**
	 * Refresh set of devices on the page following the method given by
	 * {@link #getType()}, e.g. {@link DeviceListRefreshType#FILE_RELOAD},
	 * {@link DeviceListRefreshType#DCP_IDENTIFY_ALL} or
	 * {@link DeviceListRefreshType#DCP_IDENTIFY_FILTERED}.
	 * 
	 * Exception thrown to transport error message, if any to show to user in
	 * the dialog.
	 * 
	 * @throws DeviceListRefreshException
	 */
	void refresh() throws DeviceListRefreshException;

	/**
	 * Source page for referencing devices and filters on the page
	 * 
	 * @return originating page
	 */
	CanvasTab getPresenter();

	/**
	 * Also includes types that combine DCP with ARP, and ARP alone; different pages may react
	 * differently to each type.
	 */
	enum DeviceListRefreshType {
		FILE_RELOAD, DCP_IDENTIFY_ALL, DCP_IDENTIFY_FILTERED, DCP_ALL_PLUS_ARP, DCP_FILTERED_PLUS_ARP, ARP;
	}

	/**
	 * Type of refresh being performed. Notice, different pages may have
	 * different reaction to this.
	 * 
	 * @return refresh type
	 */
	DeviceListRefreshType getType();
}
