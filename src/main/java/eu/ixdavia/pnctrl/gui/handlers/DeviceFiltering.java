package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;
import eu.ixdavia.pnctrl.model.IPParameters;

import java.util.Collection;
import java.util.EnumSet;

/**
 * Profile using a subset of the {@link IFilter} set grouped into this enumerate
 * type.
 * 
 */
public enum DeviceFiltering {

	/** All devices given */
	ALL(0, Messages.DeviceFiltering_0),

	/** Controllers only */
	CONTROLLERS(1, Messages.DeviceFiltering_1),

	/** Devices only */
	DEVICES(2, Messages.DeviceFiltering_2),

	/** Multi-devices only */
	MULTIDEVICES(3, Messages.DeviceFiltering_3),

	/** Supervisors only */
	SUPERVISORS(4, Messages.DeviceFiltering_4),

	/** Not Unique names devices */
	NAME_CONFLICT(5, Messages.DeviceFiltering_5),

	/** Devices with IP address conflicts */
	IP_CONFLICT(6, Messages.DeviceFiltering_6),

	/** Devices missing names (except ARP) */
	NO_NAME(7, Messages.DeviceFiltering_7),

	/** Devices with no IP address given */
	NO_IP(8, Messages.DeviceFiltering_8),

	/**
	 * Address Resolution Protocol received devices
	 */
	ARP(9, Messages.DeviceFiltering_9),

	/**
	 * Devices received only with DCP (no ARP addresses)
	 */
	DCP(10, Messages.DeviceFiltering_10);

	/**
	 * All devices
	 */
	public final static IFilter<Device> ALL_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			return true;
		}
	};
	/**
	 * Controllers only
	 */
	public final static IFilter<Device> CONTROLLERS_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			// A device with a null role set qualifies for none of the role filters.
			EnumSet<Device.DeviceRole> roles = object.getDeviceRole();
			return roles != null && roles.contains(Device.DeviceRole.CONTROLLER);
		}
	};
	/**
	 * Devices only
	 */
	public final static IFilter<Device> DEVICES_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			EnumSet<Device.DeviceRole> roles = object.getDeviceRole();
			return roles != null && roles.contains(Device.DeviceRole.DEVICE);
		}
	};
	/**
	 * Multi-devices only
	 */
	public final static IFilter<Device> MULTIDEVICES_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			EnumSet<Device.DeviceRole> roles = object.getDeviceRole();
			return roles != null && roles.contains(Device.DeviceRole.MULTIDEVICE);
		}
	};
	/**
	 * Supervisors only
	 */
	public final static IFilter<Device> SUPERVISORS_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			EnumSet<Device.DeviceRole> roles = object.getDeviceRole();
			return roles != null && roles.contains(Device.DeviceRole.SUPERVISOR);
		}
	};
	/**
	 * Filter for the devices with not unique names (name duplicates)
	 */
	public final static IFilter<Device> NAMECONFLICT_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			// A null name never counts as a conflict. The device itself is skipped by identity, so
			// one copy of a name alone does not qualify.
			String name = object.getStationName();
			if (name == null) {
				return false;
			}
			// Scans the whole domain for each device, so filtering n devices takes n² comparisons.
			for (Device device : domain) {
				if (device == object) {
					continue;
				}
				if (name.equals(device.getStationName())) {
					return true;
				}
			}
			return false;
		}
	};
	/**
	 * Filter Devices with IP conflicts or IP addresses used twice
	 */
	public final static IFilter<Device> IPCONFLICT_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			IPParameters ipp = object.getIPParams();
			if (ipp == null) {
				return false;
			}
			// The device's own conflict flag decides first, before any scan of the domain.
			if (ipp.isConflict()) {
				return true;
			}
			if (ipp.hasInfo()) {
				if (ipp.getInfo() == IPParameters.IpSet.NO_IP) {
					return false;
				}
			}
			Address addr = ipp.getAddress();
			// A null or zero IP is left to the NO_IP filter rather than being reported as a
			// duplicate.
			if (null == addr || addr.equals(IPParameters.ZERO_IP)) {
				return false; // this is missed and sorted in no-ip filter
			}
			for (Device device : domain) {
				if (device == object) {
					continue;
				}
				IPParameters otherIpp = device.getIPParams();
				// Other devices marked NO_IP are not counted as sharing the address.
				if (otherIpp == null || otherIpp.getInfo() == IPParameters.IpSet.NO_IP) {
					continue;
				}
				if (addr.equals(otherIpp.getAddress())) {
					return true; // address used twice
				}
			}

			return false;
		}
	};
	/**
	 * Devices missing name (excluding ARP)
	 */
	public final static IFilter<Device> NONAME_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			// ARP devices are never reported as missing a name.
			return !DeviceProtocol.ARP.equals(object.getProtocol())
			        && object.getStationName() == null;
		}
	};
	/**
	 * Devices with empty (non-set) IP
	 */
	public final static IFilter<Device> NOIP_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			IPParameters params = object.getIPParams();
			// Qualifies on missing parameters, a null address or the zero IP; the NO_IP info flag
			// is not consulted here.
			return params == null
			        || params.getAddress() == null
			        || IPParameters.ZERO_IP.equals(params.getAddress());
		}
	};
	/**
	 * No device qualifies, no presented results
	 */
	public final static IFilter<Device> NONE_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device object, Collection<Device> domain) {
			return false;
		}
	};
	/**
	 * Only devices received by Address Resolution Protocol
	 */
	public final static IFilter<Device> ARP_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device device, Collection<Device> domain) {
			return DeviceProtocol.ARP.equals(device.getProtocol());
		}
	};
	/**
	 * Only devices received by DCP (take all not ARP)
	 */
	public final static IFilter<Device> DCP_F = new IFilter<Device>() {
		@Override
		public boolean doesQualify(Device device, Collection<Device> domain) {
			// Anything not ARP counts, including devices with a null protocol.
			return !DeviceProtocol.ARP.equals(device.getProtocol());
		}
	};

	private final int index;
	private final String label;

	private DeviceFiltering(int index, String label) {
		// The indices given to the constants are 0 to 10 in declaration order.
		this.index = index;
		this.label = label;
	}

	/**
	 * Index in the enumerate
	 * 
	 * @return position of the element
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Textual representation of the element
	 * 
	 * @return element's label
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * Singleton of the {@link IFilter} for this element
	 * 
	 * @return filter reference
	 */
	public IFilter<Device> getFilter() {
		switch (this) {
		case ALL:
			return ALL_F;
		case CONTROLLERS:
			return CONTROLLERS_F;
		case DEVICES:
			return DEVICES_F;
		case IP_CONFLICT:
			return IPCONFLICT_F;
		case MULTIDEVICES:
			return MULTIDEVICES_F;
		case NAME_CONFLICT:
			return NAMECONFLICT_F;
		case NO_IP:
			return NOIP_F;
		case NO_NAME:
			return NONAME_F;
		case SUPERVISORS:
			return SUPERVISORS_F;
		case ARP:
			return ARP_F;
		case DCP:
			return DCP_F;
		// Reached only by a constant without a case of its own; such a constant filters out every
		// device.
		default:
			return NONE_F;
		}
	}
}
