/*
 * Defines the device list sort modes, each carrying a numeric index and a display label.
 * getByIndex turns a stored index back into a mode, and getComparator hands out one shared
 * comparator per mode. The comparators read station name, IP address, role set, vendor ID or
 * vendor name from each Device, and each one places a device missing that value before one that
 * has it. The comparators keep no state, so the single static instances are reused by every sort.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.mapping.VendorIDMapping;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Device.DeviceRole;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.IPParameters;

import java.util.Comparator;
import java.util.EnumSet;

public enum DeviceSortingType {
	/* default, no sorting, just what is shown on bus */
	NO_SORT(0, Messages.deviceSortingType0),
	/* sort by name */
	BY_NAME(1, Messages.deviceSortingType1),
	/* sort by IP address bytes */
	BY_IP(2, Messages.deviceSortingType2),
	/* sort by various flags */
	BY_FAMILY(3, Messages.deviceSortingType3),
	/* sort by vendor id */
	BY_VENDORID(4, Messages.DeviceSortingType_0),
	/* sort by vendor description */
	BY_VENDORDSC(5, Messages.DeviceSortingType_1);

	/**
	 * Shared instances, created once with the enum class and returned by getComparator on every
	 * call.
	 */
	private final static ByNameComparator 		BYNAMEC  	= new ByNameComparator();
	private final static ByIPComparator 		BYIPC 		= new ByIPComparator();
	private final static ByFamilyComparator		BYFAMILYC	= new ByFamilyComparator();
	private final static ByVendorIDComparator	BYVENDORIDC = new ByVendorIDComparator();
	private final static ByVendorDscComparator	BYVENDORDSC = new ByVendorDscComparator();
	private final static Comparator<Device> 	NULLC   	= new Comparator<Device>() {

									@Override
									public int compare(Device o1, Device o2) {
										// Every pair compares equal, so a stable sort such as
										// List.sort leaves the devices in the order they were
										// found.
										return 0;
									}
		
	};

	/**
	 * Linear search over the constants: getByIndex(4) gives BY_VENDORID, while an index no
	 * constant carries, such as 9, falls back to NO_SORT.
	 */
	public static DeviceSortingType getByIndex(int index) {
		for (DeviceSortingType value : DeviceSortingType.values()) {
			if (index == value.getIndex()) {
				return value;
			}
		}
		return NO_SORT;
	}

	private final String userText;
	private final int 	 userIndex;

	private DeviceSortingType(int index, String text) {
		userText = text;
		userIndex = index;
	}
	
	public int getIndex() {
		return userIndex;
	}

	/**
	 *  Pick your comparator ! Note: they're static, so you won't have to create a comparator for every task.
	 *  @return The device comparator.
	 */
	public final Comparator<Device> getComparator() {
		switch (this) {
		case NO_SORT:
			return NULLC;
		case BY_FAMILY:
			return BYFAMILYC;
		case BY_IP:
			return BYIPC;
		case BY_NAME:
			return BYNAMEC;
		case BY_VENDORID:
			return BYVENDORIDC;
		case BY_VENDORDSC:
			return BYVENDORDSC;
		}
		// Reached only by a constant the switch does not list, which then sorts by name.
		return BYNAMEC;
	}
	
	
	@Override
	public String toString() {
		return userText;
	}
	

	private static class ByNameComparator implements Comparator<Device> {
		public int compare(Device a, Device b) {
			String as = a.get(Device.STATIONNAME);
			String bs = b.get(Device.STATIONNAME);
			// The identity check returns 0 when both names are null; after it, a single null name
			// sorts first.
			if (as == bs)
				return 0;
			if (null == as)
				return -1;
			if (null == bs)
				return 1;
			return as.compareToIgnoreCase(bs);
		}
	}

	private static class ByIPComparator implements Comparator<Device> {
		public int compare(Device a, Device b) {
			final IPParameters aParams = a.get(Device.IPPARAM);
			final IPParameters bParams = b.get(Device.IPPARAM);
			// Same null ordering as by name, applied first to the parameters and then to their
			// addresses.
			if (aParams == bParams)
				return 0;
			if (null == aParams)
				return -1;
			if (null == bParams)
				return 1;
			final Address aAddress = aParams.getAddress();
			final Address bAddress = bParams.getAddress();
			if (aAddress == bAddress)
				return 0;
			if (aAddress == null)
				return -1;
			if (bAddress == null)
				return 1;
			// Only the shorter address length is compared, so two addresses of different types
			// that match over that prefix compare equal.
			final int len = aAddress.getType().getLength() > bAddress.getType()
					.getLength() ? bAddress.getType().getLength() : aAddress.getType()
					.getLength();
			for (int i = 0; i < len; i++) {
				// Casting to short sign-extends and the mask keeps 16 bits, so byte 0x7F gives
				// 0x7F and byte 0x80 gives 0xFF80; bytes at or above 0x80 still rank above lower
				// ones, as in unsigned byte order, though d is not the plain byte difference.
				final int d = ((short) aAddress.getBytes()[i] & 0xFFFF)
						- ((short) bAddress.getBytes()[i] & 0xFFFF);
				if (d != 0)
					return d;
			}
			return 0;
		}
	}

	// These values define the rank order of the families in list
	private static final int CONTROLLER_WEIGHT = 1;
	private static final int SUPERVISOR_WEIGHT = 8;
	private static final int DEVICE_WEIGHT = 2;
	private static final int MULTIDEVICE_WEIGHT = 4;

	/**
	 * The weights are distinct powers of two, so each role combination sums to its own score from
	 * 0 to 15: any set with SUPERVISOR (8) sorts after every set without it, and CONTROLLER plus
	 * DEVICE (3) comes before MULTIDEVICE alone (4).
	 */
	private static class ByFamilyComparator implements Comparator<Device> {
		public int compare(Device a, Device b) {

			final EnumSet<DeviceRole> aset = a.get(Device.DEVICEROLE);
			final EnumSet<DeviceRole> bset = b.get(Device.DEVICEROLE);
			if (aset == bset) {
				return 0;
			}

			// A null role set sorts before an empty one, which scores 0.
			if (aset == null) {
				return -1;
			}

			if (bset == null) {
				return 1;
			}

			int aval = 0;
			int bval = 0;

			if (aset.contains(DeviceRole.CONTROLLER)) {
				aval += CONTROLLER_WEIGHT;
			}
			if (aset.contains(DeviceRole.DEVICE)) {
				aval += DEVICE_WEIGHT;
			}
			if (aset.contains(DeviceRole.MULTIDEVICE)) {
				aval += MULTIDEVICE_WEIGHT;
			}
			if (aset.contains(DeviceRole.SUPERVISOR)) {
				aval += SUPERVISOR_WEIGHT;
			}
			if (bset.contains(DeviceRole.CONTROLLER)) {
				bval += CONTROLLER_WEIGHT;
			}
			if (bset.contains(DeviceRole.DEVICE)) {
				bval += DEVICE_WEIGHT;
			}
			if (bset.contains(DeviceRole.MULTIDEVICE)) {
				bval += MULTIDEVICE_WEIGHT;
			}
			if (bset.contains(DeviceRole.SUPERVISOR)) {
				bval += SUPERVISOR_WEIGHT;
			}

			// Both scores lie between 0 and 15, so the subtraction cannot overflow.
			return aval - bval;
		}
	}


	private static class ByVendorIDComparator implements Comparator<Device> {

		@Override
		public int compare(Device o1, Device o2) {
			final DeviceID did1= o1.getDeviceID();
			final DeviceID did2 = o2.getDeviceID();
			// A device with no ID sorts first; two devices without IDs compare equal.
			if (did1 == null) {
				return did2 == null ? 0 : -1;
			}
			if (did2 == null) {
				return 1;
			}
			// IDs are compared as their mapped strings, case-insensitively, so the order is
			// textual rather than numeric.
			final String vidAsStr0 = VendorIDMapping.INSTANCE.getString(did1.getVendorID());
			final String vidAsStr1 = VendorIDMapping.INSTANCE.getString(did2.getVendorID());
			return vidAsStr0.compareToIgnoreCase(vidAsStr1);
		}
		
	}

	private static class ByVendorDscComparator implements Comparator<Device> {
		@Override
		public int compare(Device a, Device b) {
			final String dsc0 = a.getVendorName();
			final String dsc1 = b.getVendorName();
			if (dsc0 == null) {
				return dsc1 == null ? 0 : -1;
			}
			if (dsc1 == null) {
				return 1;
			}
			return dsc0.compareToIgnoreCase(dsc1);
		}
	}
}
