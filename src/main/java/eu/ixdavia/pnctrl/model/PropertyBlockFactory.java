/*
 * Turns device properties and their values into DCP value blocks. One shared instance holds one
 * codec per block kind, and each codec creates a block of a given payload length and writes fields
 * into it. Set requests go through the private getBlocks, which dispatches on the property, sizes
 * and fills a block and appends it to the caller's list. A non-null set qualifier produces a
 * response-style block whose block info carries persist or temporary. The collection variant maps
 * properties to immutable option blocks through DCPMapping, and the OPTIONS case reuses it. Block
 * errors are logged rather than thrown.
 */
package eu.ixdavia.pnctrl.model;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.dcp.AbstractValue;
import eu.ixdavia.pnctrl.dcp.AliasNameValue;
import eu.ixdavia.pnctrl.dcp.BlockException;
import eu.ixdavia.pnctrl.dcp.DHCPParameterValue;
import eu.ixdavia.pnctrl.dcp.DHCPParameterValue.ClientID;
import eu.ixdavia.pnctrl.dcp.DeviceIDValue;
import eu.ixdavia.pnctrl.dcp.DeviceOptionsValue;
import eu.ixdavia.pnctrl.dcp.DeviceRoleValue;
import eu.ixdavia.pnctrl.dcp.DeviceVendorValue;
import eu.ixdavia.pnctrl.dcp.IPParameterValue;
import eu.ixdavia.pnctrl.dcp.IPParameterValue.Qualifier;
import eu.ixdavia.pnctrl.dcp.ImmutableBlock;
import eu.ixdavia.pnctrl.dcp.MACAddressValue;
import eu.ixdavia.pnctrl.dcp.NameOfStationValue;
import eu.ixdavia.pnctrl.dcp.ResponseBlock;
import eu.ixdavia.pnctrl.dcp.ValueBlock;
import eu.ixdavia.pnctrl.model.DataObject.Property;
import eu.ixdavia.pnctrl.model.Device.DeviceRole;
import eu.ixdavia.pnctrl.model.Filter.SetQualifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import static eu.ixdavia.pnctrl.model.IPParameters.ZERO_IP;

/**
 * Converts internal properties to network parameter blocks.
 *
 */
public final class PropertyBlockFactory {
    
    /**
     * One codec per block kind, created once and used by every call made through INSTANCE.
     */
    private final DeviceIDValue deviceID = new DeviceIDValue();
    private final DeviceOptionsValue deviceOptions = new DeviceOptionsValue();
    private final DeviceRoleValue deviceRole = new DeviceRoleValue();
    private final DeviceVendorValue deviceVendor = new DeviceVendorValue();
    private final DHCPParameterValue dhcpParam = new DHCPParameterValue();
    private final IPParameterValue ipParam = new IPParameterValue();
    private final MACAddressValue macAddr = new MACAddressValue();
    private final AliasNameValue aliasName = new AliasNameValue();
    private final NameOfStationValue nameStation = new NameOfStationValue();
    
    private final Logger logger = Application.getLogger(getClass().getPackage().getName());
    
    public final static PropertyBlockFactory INSTANCE = new PropertyBlockFactory();
    
    private PropertyBlockFactory() {        
    }

    /**
     * Create Discovery and basic dcp blocks from property collection.
     * @param properties
     * @return Immutable blocks corresponding to the properties.
     */
    public List<ImmutableBlock> getBlocks(Collection<Property<?>> properties) {
        // This empty-input result is immutable, while the ArrayList returned otherwise is not.
        if (properties.isEmpty()) {
            return Collections.emptyList();
        }        
        List<ImmutableBlock> blocks = new ArrayList<>();

        for(Property<?> property: properties) {
            // Properties with no immutable block mapping are skipped with a FINE log, so the
            // result can be shorter than the input.
            ImmutableBlock imb = DCPMapping.getImmutableBlock(property);
            if (imb != null) {
                blocks.add(imb);
            } else {
                logger.log(Level.FINE, Messages.getString("propertyBlockF0")+ property); //no immutable DCP block for this property
            }
        }
        return blocks;
    }

    /**
     * Create blocks without a set qualifier. 
     * 
     * @param property
     * @param value
     * @param blockList 
     */
    public <T> void getBlocks(Property<T> property, T value,
            List<ValueBlock> blockList) {
        // A null qualifier makes newBlock create plain blocks instead of response blocks.
        getBlocks(property, value, blockList, null);
    }

    /**
     * Create blocks corresponding to the property. Some properties may create more blocks.
     * 
     * @param property
     * @param value
     * @param qualifier
     * @param blockList 
     */
    public <T> void getExtendedBlocks(Property<T> property, T value, 
            Filter.SetQualifier qualifier, List<ValueBlock> blockList) {
        // Runs the same dispatch as getBlocks; only the qualifier decides whether response blocks
        // with persist or temporary info are built.
        getBlocks(property, value, blockList, qualifier);
    }

    /**
     * Create blocks corresponding to the property. More blocks are generated for
     * multi-suboption DHCP parameters.
     *
     * @param property
     * @param value
     * @param blocks
     * @param qualifier
     */
    private <T> void getBlocks(Property<T> property, T value, List<ValueBlock> blocks, Filter.SetQualifier qualifier) {
        // A BlockException from any codec is caught here and only logged, so blocks appended
        // before the failure stay in the list. For DHCP this includes suboption blocks added
        // before the failing one. The casts below throw ClassCastException for a value of the
        // wrong type, and this handler does not catch it.
        try {
            if (property.equals(Device.ALIASNAME)) {
                String name = (String) value;
                // The payload length is the name's character count, taken before the codec writes
                // the name.
                ValueBlock block = newBlock(aliasName, qualifier, name.length());
                aliasName.setAliasName(block, name);
                blocks.add(block);
            } else if (property.equals(Device.STATIONNAME)) {
                String name = (String) value;
                ValueBlock block = newBlock(nameStation, qualifier, name.length());
                nameStation.setNameOfStation(block, name);
                blocks.add(block);
            } else if (property.equals(Device.DEVICEID)) {
                // Fixed payload length 4 for the two IDs written below.
                ValueBlock block = newBlock(deviceID, qualifier, 4);

                DeviceID did = (DeviceID) value;
                deviceID.setDeviceID(block, did.getDeviceID());
                deviceID.setVendorID(block, did.getVendorID());
                blocks.add(block);
            } else if (property.equals(Device.DEVICEROLE)) {
                ValueBlock block = newBlock(deviceRole, qualifier, 1);
                // Unchecked cast: the DEVICEROLE value must be an EnumSet of DeviceRole.
                setupDeviceRole(block, (EnumSet<DeviceRole>) value);
                blocks.add(block);
            } else if (property.equals(Device.VENDOR)) {
                String name = (String) value;
                ValueBlock block = newBlock(deviceVendor, qualifier, name.length());
                deviceVendor.setDeviceVendor(block, name);
                blocks.add(block);
            } else if (property.equals(Device.MAC)) {
                Address mac = (Address) value;
                // The payload length follows the address's byte array, so it is not fixed here.
                ValueBlock block = newBlock(macAddr, qualifier, mac.getBytes().length);
                macAddr.setAddress(block, mac.getBytes());
                blocks.add(block);
            } else if (property.equals(Device.IPPARAM)) {
                // Fixed payload length 12 for the three addresses that setupIPParameter writes.
                ValueBlock block = newBlock(ipParam, qualifier, 12);
                setupIPParameter(block, (IPParameters) value);
                blocks.add(block);
            } else if (property.equals(Device.OPTIONS)) {
                // The value is itself a collection of properties, and each one becomes one option
                // inside a single block.
                blocks.add(createOptionsBlock((Collection<Property<?>>) value, qualifier));
            } else if (property.equals(Device.DHCPPARAM)) {
                createDHCPBlocks(blocks, (DHCPParameters) value, qualifier);
            } else {
                // An unsupported property adds nothing to the list and only logs a warning.
                logger.log(Level.WARNING, Messages.getString("propertyBlockF1") + property);
            }
        } catch (BlockException exc) {
            logger.log(Level.SEVERE, Messages.getString("propertyBlockF2") + exc.getMessage());
        }
    }

    private void setupIPParameter(ValueBlock block, IPParameters params) throws BlockException {
        // Each missing address is replaced by ZERO_IP, so the block always gets all three fields
        // written.
        final Address ipa = params.getAddress() == null ? ZERO_IP : params.getAddress();
        final Address ipg = params.getDefaultGateway() == null ? ZERO_IP : params.getDefaultGateway();
        final Address ipm = params.getSubnetMask()== null ? ZERO_IP: params.getSubnetMask();

        ipParam.setIPAddress(block, ipa.getBytes());
        ipParam.setGateway(block, ipg.getBytes());
        ipParam.setMask(block, ipm.getBytes());
    }

    /**
     * Roles map to bit flags DEVICE 1, CONTROLLER 2, MULTIDEVICE 4 and SUPERVISOR 8, so {DEVICE,
     * CONTROLLER} gives 3 and an empty set gives 0.
     */
    private void setupDeviceRole(ValueBlock block, EnumSet<DeviceRole> roles) throws BlockException {
        int flags = 0;
        if (roles.contains(DeviceRole.CONTROLLER)) {
            flags |= 2;
        }
        if (roles.contains(DeviceRole.DEVICE)) {
            flags |= 1;
        }
        if (roles.contains(DeviceRole.MULTIDEVICE)) {
            flags |= 4;
        }
        if (roles.contains(DeviceRole.SUPERVISOR)) {
            flags |= 8;
        }
        deviceRole.setDeviceRole(block, flags);
    }

    /**
     * With a qualifier, a ResponseBlock is created and its block info is set from the matching
     * IPParameterValue.Qualifier; a qualifier other than PERSIST or TEMPORARY leaves the block
     * info untouched. Without a qualifier, a plain block is created.
     */
    private ValueBlock newBlock(AbstractValue value, SetQualifier qualifier, int length) {
        if (qualifier != null) {
            ResponseBlock block = value.newResponseBlock(length);
            if (qualifier == SetQualifier.PERSIST) {
                block.setBlockInfo(Qualifier.PERSIST.getValue());
            } else
            if (qualifier == SetQualifier.TEMPORARY) {
                block.setBlockInfo(Qualifier.TEMPORARY.getValue());
            }
            return block;
        } else {
            return value.newBlock(length);
        }

    }

    private ValueBlock createOptionsBlock(Collection<Property<?>> value, SetQualifier qualifier) throws BlockException {
        List<ImmutableBlock> options = getBlocks(value);
        // Each option takes 2 bytes of payload, so three mapped options give a length of 6.
        ValueBlock block = newBlock(deviceOptions, qualifier, 2*options.size());
        deviceOptions.setOptions(block, options.toArray(new ImmutableBlock[options.size()]));
        return block;
    }

    /**
     * Adds one block per suboption present, always in this order: class ID, client ID, control,
     * FQDN, host name, parameter request list, server ID, UUID client ID and vendor-specific info.
     * Each block gets setup before its value is written.
     */
    private void createDHCPBlocks(List<ValueBlock> blocks, DHCPParameters params, SetQualifier qualifier) throws BlockException {
        if (params.hasClassID()) {
            String value = params.getClassID();
            // String suboptions use the value length plus 3, so a class ID of "abc" gives a
            // payload of 6.
            ValueBlock block = newDHCPBlock(qualifier, 3 + value.length(), params);
            dhcpParam.setup(block);
            dhcpParam.setDHCPValue(block, DHCPParameterValue.Suboption.CLASS_ID, value);
            blocks.add(block);
        }
        if (params.hasClientID()) {
            String arbitraryValue;
            DHCPParameterValue.ClientID clientID;    
            ValueBlock block;
            // An arbitrary client ID adds its text to a base length of 4, while the MAC-address
            // and name-of-station forms carry no text and use 4 alone.
            if (params.isArbitraryClientID()) {
                arbitraryValue = params.getArbitraryClientID();
                clientID = ClientID.ARBITRARY;
                block = newDHCPBlock(qualifier, arbitraryValue.length()+4, params);
            } else
            if (params.isMACClientID()) {
                arbitraryValue = null;
                clientID = ClientID.MAC_ADDRESS;
                block = newDHCPBlock(qualifier, 4, params);
            } else {
                arbitraryValue = null;
                clientID = ClientID.NAME_OF_STATION;
                block = newDHCPBlock(qualifier, 4, params);
            }
            dhcpParam.setup(block);
            dhcpParam.setClientID(block, clientID, arbitraryValue);
            blocks.add(block);
        }
        if (params.hasControl()) {
            ValueBlock block = newDHCPBlock(qualifier, 4, params);
            dhcpParam.setup(block);
            // Maps the model's control value onto the codec's enum constant of the same name.
            switch (params.getControl()) {
                case NO_DHCP:
                    dhcpParam.setDHCPControl(block, DHCPParameterValue.DHCPControl.NO_DHCP);
                    break;
                case NO_DHCP_RESET:
                    dhcpParam.setDHCPControl(block, DHCPParameterValue.DHCPControl.NO_DHCP_RESET);
                    break;
                case USE_DHCP:
                    dhcpParam.setDHCPControl(block, DHCPParameterValue.DHCPControl.USE_DHCP);
                    break;
            }
            blocks.add(block);
        }
        if (params.hasFQDN()) {
            String value = params.getFQDN();
            ValueBlock block = newDHCPBlock(qualifier, 3 + value.length(), params);
            dhcpParam.setup(block);
            dhcpParam.setDHCPValue(block, DHCPParameterValue.Suboption.FQDN, value);
            blocks.add(block);
        }
        if (params.hasHostName()) {
            String value = params.getHostName();
            ValueBlock block = newDHCPBlock(qualifier, 3 + value.length(), params);
            dhcpParam.setup(block);
            dhcpParam.setDHCPValue(block, DHCPParameterValue.Suboption.HOST_NAME, value);
            blocks.add(block);
        }
        if (params.hasParamRequestList()) {
            String value = params.getParamRequestList();
            ValueBlock block = newDHCPBlock(qualifier, 3 + value.length(), params);
            dhcpParam.setup(block);
            dhcpParam.setDHCPValue(block, DHCPParameterValue.Suboption.PARAM_REQ_LIST, value);
            blocks.add(block);
        }
        if (params.hasServerID()) {
            String value = params.getServerID();
            ValueBlock block = newDHCPBlock(qualifier, 3 + value.length(), params);
            dhcpParam.setup(block);
            dhcpParam.setDHCPValue(block, DHCPParameterValue.Suboption.SERVER_ID, value);
            blocks.add(block);
        }
        if (params.hasUUIDClientID()) {
            String value = params.getUUIDClientID();
            ValueBlock block = newDHCPBlock(qualifier, 3 + value.length(), params);
            dhcpParam.setup(block);
            dhcpParam.setDHCPValue(block, DHCPParameterValue.Suboption.UID_CLIENT_ID, value);
            blocks.add(block);
        }
        if (params.hasVendorSpecificInfo()) {
            String value = params.getVendorSpecificInfo();
            ValueBlock block = newDHCPBlock(qualifier, 3 + value.length(), params);
            dhcpParam.setup(block);
            dhcpParam.setDHCPValue(block, DHCPParameterValue.Suboption.VENDOR_SPECIFIC, value);
            blocks.add(block);
        }
    }

    /**
     * Every DHCP suboption shares the dhcpParam codec, and only the qualifier and length shape the
     * block.
     */
    private ValueBlock newDHCPBlock(SetQualifier qualifier, int length, DHCPParameters params) {
        return newBlock(dhcpParam, qualifier, length);
    }
}
