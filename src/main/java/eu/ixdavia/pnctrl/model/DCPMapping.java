package eu.ixdavia.pnctrl.model;

import eu.ixdavia.pnctrl.dcp.Block;
import eu.ixdavia.pnctrl.dcp.Blocks;
import eu.ixdavia.pnctrl.dcp.DHCPParameterValue;
import eu.ixdavia.pnctrl.dcp.ImmutableBlock;

/**
 * Maps DCP option/suboption pairs to Device properties and back.
 */
public final class DCPMapping {

    /**
     * Returns null for any pair not listed here, so callers must check. Option 0x06 maps to
     * DEVICEINIT whatever its suboption.
     */
    public static DataObject.Property<?> getProperty(final Block b) {
        if (b.getOption() == 0x02) {
            switch (b.getSuboption()) {
            case 0x01:
                return Device.VENDOR;
            case 0x02:
                return Device.STATIONNAME;
            case 0x03:
                return Device.DEVICEID;
            case 0x04:
                return Device.DEVICEROLE;
            case 0x05:
                return Device.OPTIONS;
            case 0x06:
                return Device.ALIASNAME;
            }
        } else if (b.getOption() == 0x01) {
            switch (b.getSuboption()) {
            case 0x01:
                return Device.MAC;
            case 0x02:
                return Device.IPPARAM;
            }
        } else if (b.getOption() == 0x06) {
            return Device.DEVICEINIT;
        } else if (b.getOption() == 0x03) {
            // only known DHCP suboptions map to the DHCP parameters
            if (DHCPParameterValue.Suboption.forValue(b.getSuboption()) != DHCPParameterValue.Suboption.RESERVED) {
                return Device.DHCPPARAM;
            }
        } else if (b.getOption() == 0x05) {
            switch (b.getSuboption()) {
            case 0x05:
                return Device.RESET_TO_FD;
            case 0x02:
                return Device.STOP_TRANS;
            case 0x01:
                return Device.START_TRANS;
            case 0x03:
                return Device.SIGNAL;
            }
        }
        return null;
    }

    /**
     * Reverse mapping for properties that have a fixed block. Returns null for every other
     * property, including the DHCP parameters.
     */
    public static ImmutableBlock getImmutableBlock(final DataObject.Property<?> prop) {
        if (prop.equals(Device.STATIONNAME)) {
            return Blocks.NAME_OF_STATION;
        } else if (prop.equals(Device.DEVICEROLE)) {
            return Blocks.DEVICE_ROLE;
        } else if (prop.equals(Device.VENDOR)) {
            return Blocks.DEVICE_VENEDOR;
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
                    new ImmutableBlock(3, opt.getSuboption());
                }
            }
        }
        return null;
    }

    /**
     * Static-only class; throwing here blocks instantiation even through reflection.
     */
    private DCPMapping() {
        throw new AssertionError();
    }

}
