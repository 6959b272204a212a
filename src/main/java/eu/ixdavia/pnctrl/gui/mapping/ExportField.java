/*
 * Each constant names one column of a device export and turns a Device into display text through
 * export; getLabel gives the column heading. Several constants read the same device data (IP
 * parameters, device ID, MAC) and differ only in which part they format. A missing value usually
 * exports as an empty string, but DEVICEID uses a message text instead.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.DeviceProtocol;
import eu.ixdavia.pnctrl.model.IPParameters;

import java.util.Collection;

public enum ExportField {
	PROTOCOL(Messages.ExportField_15, Device.PROTOCOL),
	MAC(Messages.ExportField_0, Device.MAC), 
	NAME(Messages.ExportField_1, Device.STATIONNAME), 
	ROLE(Messages.ExportField_2, Device.DEVICEROLE), 
	IPSET(Messages.ExportField_3, Device.IPPARAM), 
	IPCONFLICT(Messages.ExportField_4, Device.IPPARAM), 
	IPADD(Messages.ExportField_5, Device.IPPARAM), 
	IPMASK(Messages.ExportField_6, Device.IPPARAM), 
	IPGATE(Messages.ExportField_7, Device.IPPARAM), 
	VENDORID(Messages.ExportField_8, Device.DEVICEID), 
	VENDOR(Messages.ExportField_9, Device.DEVICEID),
	DEVICEID(Messages.ExportField_10, Device.DEVICEID), 
	VENDOR_DSC(Messages.ExportField_13, Device.VENDOR),
	OPTIONS(Messages.ExportField_11, Device.OPTIONS), 
	ALIAS(Messages.ExportField_12, Device.ALIASNAME),
	DECODED_OUI(Messages.ExportField_16, Device.MAC);
	
	private ExportField(String label, DataObject.Property<?> property) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	private final String label;
	
	/**
	 * The switch has a case for each of the 16 constants, and retval starts as "". The device must
	 * not be null.
	 */
	public String export(Device device) {
		String retval = "";
		switch(this) {
		case ALIAS:
			retval = device.getAliasName();
			retval = retval == null ? "" : retval;
			break;
		case DEVICEID:
			DeviceID did = device.getDeviceID();
			retval = did==null ?
					Messages.ExportField_14 :
				String.format("0x%04X", did.getDeviceID()); //$NON-NLS-1$
			break;
		// ipp and did are declared in their first cases and reused by later ones, because the
		// whole switch is a single scope.
		case IPADD:
			IPParameters ipp = device.getIPParams();
			retval = ipp!=null && ipp.getAddress()!=null ? 
				ipp.getAddress().toString() : "";
			break;
		case IPCONFLICT: 
			ipp = device.getIPParams();
			retval = ipp==null ? "" : 
				(ipp.isConflict() ? Messages.ExportField_18 : Messages.ExportField_19);
			break;
		case IPGATE:
			// ARP devices export an empty gateway, and an empty mask below, whatever their IP
			// parameters hold.
			if (DeviceProtocol.ARP.equals(device.getProtocol())) {
				retval = ""; //$NON-NLS-1$
			} else {
				ipp = device.getIPParams();
				retval = ipp!=null&&ipp.getDefaultGateway()!=null ? 
					ipp.getDefaultGateway().toString() : ""; //$NON-NLS-1$
			}
			break;
		case IPMASK:
			if (DeviceProtocol.ARP.equals(device.getProtocol())) {
				retval = ""; //$NON-NLS-1$
			} else {
				ipp = device.getIPParams();
				retval = ipp!=null&&ipp.getSubnetMask()!=null ? 
					ipp.getSubnetMask().toString() : ""; //$NON-NLS-1$
			}
			break;
		case IPSET:
			ipp = device.getIPParams();
			if(ipp == null || !ipp.hasInfo()) {
				retval = ""; //$NON-NLS-1$
			}else {
				IPParameters.IpSet info = ipp.getInfo();
				if(IPParameters.IpSet.IP_DHCP == info) {
					retval = Messages.ExportField_23;
				}else if(IPParameters.IpSet.IP_SET == info) {
					retval = Messages.ExportField_24;
				}else {
					retval = Messages.ExportField_25;
				}
			}
			break;
		case MAC:
			Address address = device.getAddress();
			// Falls back to the MAC address when the device has no general address.
			if(address == null) address = device.getMACAddress();
			retval = address==null ? "" : address.toString();
			break;
		case NAME:
			retval = device.getStationName()==null ? 
								"" : device.getStationName();
			break;
		case OPTIONS:
			retval = device.getOptions()==null ? "" : 
				collectionToString(device.getOptions());
			break;
		case ROLE:
			retval = device.getDeviceRole()==null ? "":
				collectionToString(device.getDeviceRole());
			break;
		case VENDOR:
			did = device.getDeviceID();
			if(did!=null && VendorIDMapping.INSTANCE.has(did.getVendorID())) {
				retval = VendorIDMapping.INSTANCE.getString(did.getVendorID());
			}else {
				retval = ""; //$NON-NLS-1$
			}
			break;
		case VENDORID:
			did = device.getDeviceID();
			retval = did==null ? "" : 
				String.format("0x%04X", did.getVendorID()); //$NON-NLS-1$
			break;
		case VENDOR_DSC:
			String vendorName = device.getVendorName();
			retval = vendorName == null ? "" : vendorName; //$NON-NLS-1$
			break;
		case PROTOCOL:
			retval = DeviceProtocol.ARP.equals(device.getProtocol()) ? 
					Messages.ExportField_26 :  Messages.ExportField_27;
			break;
		// Last case, so it needs no break.
		case DECODED_OUI:
			Address mac = device.getMACAddress();
			if(null == mac) {
				retval = ""; //$NON-NLS-1$
			}else {
				retval = OrganizationIPMapping.GET_INSTANCE().get(device.getMACAddress());
			}
		}
		return retval;
	}
	
	/**
	 * An empty collection gives "", and a single element gives its own text without brackets.
	 * Several elements give "[a | b]": the loop leaves "[a | b | ", and the three deleteCharAt
	 * calls remove the trailing " | " before "]" is added. Elements must not be null.
	 */
	private String collectionToString(final Collection<?> collection) {
		if(collection.isEmpty()) return ""; //$NON-NLS-1$
		if(1 == collection.size()) {
			return collection.iterator().next().toString();
		}else {
			StringBuffer buffer = new StringBuffer();
			buffer.append("["); //$NON-NLS-1$
			for(Object element : collection) {
				buffer.append(element.toString());
				buffer.append(" | "); //$NON-NLS-1$
			}
			buffer.deleteCharAt(buffer.length()-1);
			buffer.deleteCharAt(buffer.length()-1);
			buffer.deleteCharAt(buffer.length()-1);
			buffer.append("]"); //$NON-NLS-1$
			return buffer.toString();
		}
	}
}
