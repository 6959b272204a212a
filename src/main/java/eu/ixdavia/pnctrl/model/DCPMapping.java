/*
 * Translates between DCP blocks, identified by option and suboption, and the Device properties
 * used in the model. getProperty chooses a property from the block's option first and then from
 * its suboption. getImmutableBlock goes the other way for the device-description, MAC and
 * IP-parameter properties. Both methods return null when no mapping applies, so callers must
 * handle null.
 */
package eu.ixdavia.pnctrl.model;

import eu.ixdavia.pnctrl.dcp.Block;
import eu.ixdavia.pnctrl.dcp.Blocks;
import eu.ixdavia.pnctrl.dcp.DHCPParameterValue;
import eu.ixdavia.pnctrl.dcp.ImmutableBlock;

public final class DCPMapping {

    /**
     * Returns null for an unknown option, and also for a known option whose suboption has no case,
     * because each inner switch falls through to the final return.
     */
    public static DataObject.Property<?> getProperty(final Block b) {
        if (b.getOption() == Blocks.DEVICE_PROPERTIES_O) {
            switch (b.getSuboption()) {
            case Blocks.SO_DEVICE_VENDOR:
                return Device.VENDOR;
            case Blocks.SO_NAME_OF_STATION:
                return Device.STATIONNAME;
            case Blocks.SO_DEVICEID:
                return Device.DEVICEID;
            case Blocks.SO_DEVICEROLE:
                return Device.DEVICEROLE;
            case Blocks.SO_DEVICE_OPTIONS:
                return Device.OPTIONS;
            case Blocks.SO_ALIAS_NAME:
                return Device.ALIASNAME;
            }
        } else if (b.getOption() == Blocks.IP_O) {
            switch (b.getSuboption()) {
            case Blocks.SO_MAC_ADDRESS:
                return Device.MAC;
            case Blocks.SO_IP_PARAMETER:
                return Device.IPPARAM;
            }
        } else if (b.getOption() == Blocks.DEVICE_INIT_O) {
            // Every suboption of the device-init option maps to DEVICEINIT; the suboption is not
            // checked.
            return Device.DEVICEINIT;
        } else if (b.getOption() == Blocks.DHCP_O) {
            // only known DHCP suboptions map to the DHCP parameters
            if (DHCPParameterValue.Suboption.forValue(b.getSuboption()) != DHCPParameterValue.Suboption.RESERVED) {
                return Device.DHCPPARAM;
            }
        } else if (b.getOption() == Blocks.CONTROL_O) {
            switch (b.getSuboption()) {
            case Blocks.SO_CTRL_RESET:
                return Device.RESET_TO_FD;
            case Blocks.SO_CTRL_STOP:
                return Device.STOP_TRANS;
            case Blocks.SO_CTRL_START:
                return Device.START_TRANS;
            case Blocks.SO_CTRL_SIGNAL:
                return Device.SIGNAL;
            }
        }
        return null;
    }

    /**
     * Properties are compared with Property.equals, which matches on each property's unique
     * number. Properties without a branch here, such as ALIASNAME, SIGNAL or the other control
     * properties, get null.
     */
    public static ImmutableBlock getImmutableBlock(final DataObject.Property<?> prop) {
        if (prop.equals(Device.STATIONNAME)) {
            return Blocks.NAME_OF_STATION;
        } else if (prop.equals(Device.DEVICEROLE)) {
            return Blocks.DEVICE_ROLE;
        } else if (prop.equals(Device.VENDOR)) {
            return Blocks.DEVICE_VENDOR;
        } else if (prop.equals(Device.DEVICEID)) {
            return Blocks.DEVICE_ID;
        } else if (prop.equals(Device.OPTIONS)) {
            return Blocks.DEVICE_OPTIONS;
        } else if (prop.equals(Device.MAC)) {
            return Blocks.MAC_ADDRESS;
        } else if (prop.equals(Device.IPPARAM)) {
            return Blocks.IP_PARAMETER;
        } else if (prop.equals(Device.DHCPPARAM)) {
            for (DHCPParameterValue.Suboption opt : DHCPParameterValue.Suboption.values()) {
                if (opt != DHCPParameterValue.Suboption.RESERVED) {
                    new ImmutableBlock(Blocks.DHCP_O, opt.getSuboption());
                }
            }
        }
        return null;
    }

    private DCPMapping() {
        // Throwing here keeps the class from being instantiated, even through reflection.
        throw new AssertionError();
    }

}
