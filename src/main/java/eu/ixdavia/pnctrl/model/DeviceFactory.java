package eu.ixdavia.pnctrl.model;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.dcp.AliasNameValue;
import eu.ixdavia.pnctrl.dcp.BlockException;
import eu.ixdavia.pnctrl.dcp.DCPResponse;
import eu.ixdavia.pnctrl.dcp.DHCPParameterValue;
import eu.ixdavia.pnctrl.dcp.DeviceIDValue;
import eu.ixdavia.pnctrl.dcp.DeviceInitiativeValue;
import eu.ixdavia.pnctrl.dcp.DeviceOptionsValue;
import eu.ixdavia.pnctrl.dcp.DeviceRoleValue;
import eu.ixdavia.pnctrl.dcp.DeviceVendorValue;
import eu.ixdavia.pnctrl.dcp.IPParameterValue;
import eu.ixdavia.pnctrl.dcp.ImmutableBlock;
import eu.ixdavia.pnctrl.dcp.MACAddressValue;
import eu.ixdavia.pnctrl.dcp.NameOfStationValue;
import eu.ixdavia.pnctrl.dcp.ResponseBlock;
import eu.ixdavia.pnctrl.dcp.ValueBlock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

/**
 * This class is responsible for creating new instances of the {@link Device} class.
 * 
 * <p>
 * The Class is a singleton. The only instance can be accessed via the static field {@link #INSTANCE}.
 * 
 *         
 * */
public final class DeviceFactory {
	/**
	 * The singleton instance of the {@link DeviceFactory}
	 * */
	public static final DeviceFactory INSTANCE = new DeviceFactory();
	
	// null value of an ip address, used to signal invalid value that somehow
	// cannot be encoded as {@link Address}.
	private static final Address IPNULL = null;
	
	/**
	 * These decoders are shared by every call on the singleton; fill uses each one both to find
	 * its block in the response and to read that block.
	 */
	private DeviceIDValue deviceID = new DeviceIDValue();
	private DeviceInitiativeValue deviceInit = new DeviceInitiativeValue();
	private DeviceOptionsValue deviceOptions = new DeviceOptionsValue();
	private DeviceRoleValue deviceRole = new DeviceRoleValue();
	private DeviceVendorValue deviceVendor = new DeviceVendorValue();
	private DHCPParameterValue dhcpParam = new DHCPParameterValue();
	private IPParameterValue ipParam = new IPParameterValue();
	private MACAddressValue macAddr = new MACAddressValue();
	private AliasNameValue aliasName = new AliasNameValue();
	private NameOfStationValue nameStation = new NameOfStationValue();
	
	private final Logger logger = Application.getLogger(this.getClass().getPackage().getName());
	
	/**
	 * Private so that INSTANCE stays the only instance.
	 */
	private DeviceFactory() {
	}
	
	/**
	 * Creates a new {@link Device} instance, using the given {@link DCPResponse}
	 * to fill the properties of the device. If the response does not have any
	 * information for some property, the property will not be set on the device.
	 * 
	 * @param deviceAddress Address of the device that answered the request.
	 * @param blocks {@link DCPResponse} containing blocks
	 * with response information from {@code deviceAddress}
	 * @return new {@link Device} instance created from the response
	 * */
	public Device newDevice(Address deviceAddress, DCPResponse blocks) {
		// Starts empty, so the device gets only the properties whose blocks are in the response.
		DataObject properties = new DataObject();
		fill(properties, blocks);
	
		// The device is keyed by the responding address, not by any MAC read from the blocks.
		return new Device(deviceAddress, properties);
	}
	
	/**
	 * Creates a new {@link Device} instance from the MAC address and the IP
	 * address of the device.
	 * 
	 * <p>Device IP parameters are set to:
	 * <ul>
	 * <li>IP address = given</li>
	 * <li>subnet mask = 0.0.0.0</li>
	 * <li>default gateway=0.0.0.0</li>
	 * </ul>
	 * 
	 * Protocol used for device discovery and communication (arp) is saved.
	 * 
	 * @param mac Address of the device
	 * @param ip IP address of the device
	 * @return new Device instance
	 * */
	public Device newIpDevice(Address mac, Address ip) {
		DataObject container = new DataObject();
		// Only the IP is known here, so mask and gateway are zero and the MAC doubles as the
		// device address.
		container.set(Device.MAC, mac);
		container.set(Device.IPPARAM, new IPParameters(ip, IPParameters.ZERO_IP, IPParameters.ZERO_IP));
		container.set(Device.PROTOCOL, DeviceProtocol.ARP);
		
		return new Device(mac, container);
	}
	
	/**
	 * Fills the {@code container} with values extracted from the
	 * {@link DCPResponse} passed in {@code source}. If specific value is not available
	 * in the {@code source}, the property will be left out of the container (so
	 * values that were set previously in the {@code container} field of the same name
	 * will not change.).
	 * @param container {@link DataObject} instance passed for filling with new property
	 * values
	 * @param source response data to extract property values from.
	 * */
	public void fill(DataObject container, DCPResponse source) {
		// DeviceID value
		if (source.hasBlockFor(deviceID)) {
			ValueBlock block = source.getBlockFor(deviceID);
			try {
				// Both IDs are read before anything is set, so a BlockException from either getter
				// on this line leaves all three properties unset.
				container.set(Device.DEVICEID, new DeviceID(deviceID.getDeviceID(block), deviceID.getVendorID(block)));
				container.set(Device.DEVICE_ID_VALUE, deviceID.getDeviceID(block));
				container.set(Device.VENDOR_ID, deviceID.getVendorID(block));
			} catch (BlockException exc) {
				// An invalid block is logged at fine level and skipped, so the container keeps any
				// earlier value for this property.
				logger.fine(Messages.getString("DeviceFactory0") + exc.getMessage()); //$NON-NLS-1$
			}
		}
		
		// Device initiative value
		if (source.hasBlockFor(deviceInit)) {
			ValueBlock block = source.getBlockFor(deviceInit);
			try {
				container.set(Device.DEVICEINIT, deviceInit.isHello(block));
			} catch (BlockException exc) {
				// Device does not provide value for this block, but furthermore treats
				// it as invalid.
				logger.fine(Messages.getString("DeviceFactory1") + exc.getMessage()); //$NON-NLS-1$
			}
		}
		
		// Device options
		if (source.hasBlockFor(deviceOptions)) {
			ValueBlock block = source.getBlockFor(deviceOptions);
			// getOptions throws IllegalArgumentException for an unsupported block, which is not
			// caught here; properties set earlier in this call stay set.
			container.set(Device.OPTIONS, getOptions(block));
		}
		
		// Device role
		if (source.hasBlockFor(deviceRole)) {
			ValueBlock block = source.getBlockFor(deviceRole);
			// An unsupported block throws IllegalArgumentException out of fill, as for options.
			container.set(Device.DEVICEROLE, getDeviceRole(block));
		}
		
		// Device vendor
		if (source.hasBlockFor(deviceVendor)) {
			ValueBlock block = source.getBlockFor(deviceVendor);
			try {
				container.set(Device.VENDOR, deviceVendor.getDeviceVendor(block));
			} catch (BlockException exc) {
				// Device does not provide value for this block, but furthermore treats
				// it as invalid.
				logger.fine(Messages.getString("DeviceFactory2") + exc.getMessage()); //$NON-NLS-1$
			}
		}
		
		// DHCP parameters
		if (source.hasBlockFor(dhcpParam)) {
			ValueBlock block = source.getBlockFor(dhcpParam);
			// A block that fails to decode still yields built, empty DHCPParameters, which
			// replaces any earlier value.
			container.set(Device.DHCPPARAM, getDHCPParam(block));
		}
		
		// IP Parameters
		if (source.hasBlockFor(ipParam)) {
			ValueBlock block = source.getBlockFor(ipParam);
			// Always set when the block is present, even if some address fields could not be read
			// and are null.
			container.set(Device.IPPARAM, getIPParam(block));
		}
		
		// MAC address
		if (source.hasBlockFor(macAddr)) {
			ValueBlock block = source.getBlockFor(macAddr);
			try {
				container.set(Device.MAC, new Address(Address.AddressType.MAC, macAddr.getAddress(block)));
			} catch (BlockException exc) {
				// Device does not provide value for this block, but furthermore treats
				// it as invalid.
				logger.fine(Messages.getString("DeviceFactory3") + exc.getMessage()); //$NON-NLS-1$
			}
		}
		
		// Station name
		if (source.hasBlockFor(nameStation)) {
			ValueBlock block = source.getBlockFor(nameStation);
			try {
				container.set(Device.STATIONNAME, nameStation.getNameOfStation(block));
			} catch (BlockException exc) {
				// Device does not provide value for this block, but furthermore treats
				// it as invalid.
				logger.fine(Messages.getString("DeviceFactory4") + exc.getMessage()); //$NON-NLS-1$
			}
		}
		
		// Alias name
		if (source.hasBlockFor(aliasName)) {
			ValueBlock block = source.getBlockFor(aliasName);
			try {
				container.set(Device.ALIASNAME, aliasName.getAliasName(block));
			} catch (BlockException exc) {
				// Device does not provide value for this block, but furthermore treats
				// it as invalid.
				logger.fine(Messages.getString("DeviceFactory5") + exc.getMessage()); //$NON-NLS-1$
			}
		}
	}
	
	// Options that cannot be mapped to a property of the device are skipped.
	private Collection<DataObject.Property<?>> getOptions(ValueBlock optionsBlock) {
		if (!deviceOptions.isSupported(optionsBlock)) {
			throw new IllegalArgumentException(Messages.getString("DeviceFactory6") + Messages.getString("DeviceFactory7")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Get each individual option from the block as an ImmutableBlock.
		Collection<ImmutableBlock> blocks = null;
		try {
			blocks = deviceOptions.getOptions(optionsBlock);
		} catch (BlockException exc) {
			// Device has given an invalid answer for DeviceOption
			logger.fine(Messages.getString("DeviceFactory8") + Messages.getString("DeviceFactory9") + exc.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			// Returning an empty list still sets OPTIONS, so an invalid block replaces earlier
			// options with none.
			return Collections.emptyList();
		}
		
		if (blocks.isEmpty()) {
			return Collections.emptyList();
		}
		
		// Each of the individual option block map to one Property of the
		// {@link Device} instance.
		
		List<DataObject.Property<?>> properties = new ArrayList<DataObject.Property<?>>();
		
		for (ImmutableBlock option : blocks) {
			// Options with no matching property map to null and are dropped.
			DataObject.Property<?> property = DCPMapping.getProperty(option);
			if (property != null) {
				properties.add(property);
			}
		}
		
		return properties;
	}
	
	private EnumSet<Device.DeviceRole> getDeviceRole(ValueBlock deviceRoleBlock) {
		if (!deviceRole.isSupported(deviceRoleBlock)) {
			throw new IllegalArgumentException(Messages.getString("DeviceFactory10") + Messages.getString("DeviceFactory11")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// An empty set means no known role bit is set.
		EnumSet<Device.DeviceRole> roles = EnumSet.noneOf(Device.DeviceRole.class);
		
		// Role bits: 1 device, 2 controller, 4 multidevice, 8 supervisor
		try {
			// A BlockException stops the checks at that point; roles found before it are kept and
			// returned.
			if (deviceRole.hasRole(deviceRoleBlock, 2)) {
				roles.add(Device.DeviceRole.CONTROLLER);
			}
			
			if (deviceRole.hasRole(deviceRoleBlock, 1)) {
				roles.add(Device.DeviceRole.DEVICE);
			}
			
			if (deviceRole.hasRole(deviceRoleBlock, 4)) {
				roles.add(Device.DeviceRole.MULTIDEVICE);
			}
			
			if (deviceRole.hasRole(deviceRoleBlock, 8)) {
				roles.add(Device.DeviceRole.SUPERVISOR);
			}
		} catch (BlockException exc) {
			logger.fine(Messages.getString("DeviceFactory12") + Messages.getString("DeviceFactory13") + exc.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return roles;
	}
	
	private DHCPParameters getDHCPParam(ValueBlock block) {
		if (!dhcpParam.isSupported(block)) {
			throw new IllegalArgumentException(Messages.getString("DeviceFactory14") + Messages.getString("DeviceFactory15")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		// Temporary builder, which creates the DHCPParameters
		DHCPParameters.Builder builder = new DHCPParameters.Builder();
		
		try {
			// A block holds one sub-option, so the built parameters describe only that one.
			DHCPParameterValue.Suboption sub = dhcpParam.getSuboption(block);
			switch (sub) {
			case CLASS_ID:
				builder.forClassID(dhcpParam.getDHCPValue(block));
				break;
			case DHCP_CLIENT_ID:
				// Figure out what type of client ID is used.
				
				// MAC address
				if (dhcpParam.isClientID(block, DHCPParameterValue.ClientID.MAC_ADDRESS)) {
					builder.forMACID();
				} else
				// Station name
				if (dhcpParam.isClientID(block, DHCPParameterValue.ClientID.NAME_OF_STATION)) {
					builder.forStationNameID();
				} else
				// Arbitrary value
				if (dhcpParam.isClientID(block, DHCPParameterValue.ClientID.ARBITRARY)) {
					// If no known client-ID kind matches, nothing is set for this sub-option.
					builder.forArbitraryID(dhcpParam.getArbitraryClientID(block));
				}
				break;
			case DHCP_CONTROL:
				// Control values other than these three leave the builder untouched.
				DHCPParameterValue.DHCPControl ctrl = dhcpParam.getDHCPControl(block);
				if (ctrl == DHCPParameterValue.DHCPControl.NO_DHCP) {
					builder.forControl(DHCPParameters.Control.NO_DHCP);
				} else
				if (ctrl == DHCPParameterValue.DHCPControl.NO_DHCP_RESET) {
					builder.forControl(DHCPParameters.Control.NO_DHCP_RESET);
				} else
				if (ctrl == DHCPParameterValue.DHCPControl.USE_DHCP) {
					builder.forControl(DHCPParameters.Control.USE_DHCP);
				}
				
				break;
			case FQDN:
				builder.forFQDN(dhcpParam.getDHCPValue(block));
				break;
			case HOST_NAME:
				builder.forHostName(dhcpParam.getDHCPValue(block));
				break;
			case PARAM_REQ_LIST:
				builder.forParamList(dhcpParam.getDHCPValue(block));
				break;
			case SERVER_ID:
				builder.forServerID(dhcpParam.getDHCPValue(block));
				break;
			case UID_CLIENT_ID:
				builder.forUUIDBasedID(dhcpParam.getDHCPValue(block));
				break;
			case VENDOR_SPECIFIC:
				builder.forVendorInfo(dhcpParam.getDHCPValue(block));
				break;
			default:
				// Unsupported sub-option was returned in the block! No information set.
				;
			}
		} catch (BlockException exc) {
			logger.fine(Messages.getString("DeviceFactory16") + exc.getMessage()); //$NON-NLS-1$
			// Block contains invalid data. Leave it as if it was not present here.
		}
		
		// Built even after a BlockException, so invalid data gives parameters with nothing set.
		return builder.build();
	}
	
	private IPParameters getIPParam(ValueBlock block) {
		// The block must be a ResponseBlock; the cast throws ClassCastException otherwise.
		IPParameterValue.IPInfo info = ipParam.getIPset((ResponseBlock)block);
		// NO_IP is kept when info matches none of the three values.
		IPParameters.IpSet ipset = IPParameters.IpSet.NO_IP;
		
		if (info == IPParameterValue.IPInfo.IP_SET) {
			ipset = IPParameters.IpSet.IP_SET;
		} else
		if (info == IPParameterValue.IPInfo.IP_SET_DHCP) {
			ipset = IPParameters.IpSet.IP_DHCP;
		} else
		if (info == IPParameterValue.IPInfo.NO_IP) {
			ipset = IPParameters.IpSet.NO_IP;
		}
		
		// IPNULL is null; each field is read on its own, so one unreadable field stays null
		// without losing the others.
		Address addr = IPNULL;
		try {
			addr = new Address(Address.AddressType.IP4, ipParam.getIPAddress(block));
		} catch (BlockException exc) {
			logger.fine(Messages.getString("DeviceFactory17") + exc.getMessage()); //$NON-NLS-1$
		}
		
		Address mask = IPNULL;
		try {
			mask = new Address(Address.AddressType.IP4, ipParam.getMask(block));
		} catch (BlockException exc) {
			logger.fine(Messages.getString("DeviceFactory18") + exc.getMessage()); //$NON-NLS-1$
		}
		
		Address gate = IPNULL;
		try {
			gate = new Address(Address.AddressType.IP4, ipParam.getGateway(block));
		} catch (BlockException exc) {
			logger.fine(Messages.getString("DeviceFactory19") + exc.getMessage()); //$NON-NLS-1$
		}

		// The conflict flag is read after the three addresses and outside their try blocks.
		return new IPParameters(ipset, addr, mask, gate, ipParam.hasConflict((ResponseBlock)block));
	}
}
