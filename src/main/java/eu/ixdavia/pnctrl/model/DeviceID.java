package eu.ixdavia.pnctrl.model;

/**
 * Immutable class representing device vendor and device IDs.
 * Each ID is a two octet value.
 *
 */
public final class DeviceID {

	/**
	 * Device ID field
	 * */
	private final int did;
	
	/**
	 * Vendor ID field
	 * */
	private final int vid;
	
	/**
	 * Create new instance of the {@link DeviceID}. Each of the
	 * IDs is stored as integer, but it is represented as simple two
	 * octet value.
	 * 
	 * @param deviceID ID of the device
	 * @param vendorID ID of the vendor
	 * */
	public DeviceID(int deviceID, int vendorID) {
	 // Stored without masking, so bits above the low 16 are kept and returned by the getters.
	 did = deviceID;
	 vid = vendorID;
	}
	
	/**
	 * Returns the two byte value of the field as a simple integer 
	 * consisting of lower two bytes of the value.
	 * @return the device id field
	 * */
	public int getDeviceID() {
		return did;
	}
	
	/**
	 * Returns the two byte value of the vendor field as a simple integer 
	 * consisting of lower two bytes of the value.
	 * @return the vendor id field
	 * */
	public int getVendorID() {
		return vid;
	}
	
	@Override
	public String toString() {
		// For example vid 0x2A and did 0x101 give "VendorID: 0x002A DeviceID: 0x0101"; %04X pads
		// to four digits but prints more if the value is larger.
		return String.format("VendorID: 0x%04X DeviceID: 0x%04X", vid, did); //$NON-NLS-1$
	}
}
