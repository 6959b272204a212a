/*
 * Reads and writes the device ID value of a DCP block of the device-properties option. The value
 * holds a vendor ID in its first two bytes and a device ID in the next two. setup stamps the
 * option and suboption onto a block, and isSupported recognises such a block. The accessors work
 * on the value through the AbstractValue helpers, either one byte or one 16-bit number at a time.
 */
package eu.ixdavia.pnctrl.dcp;

/**
 * Device ID data block implementation.
 *
 *
 */
public final class DeviceIDValue extends AbstractValue {

    /**
     * isSupported rejects shorter values, so the offsets 0 to 3 used by every accessor below exist
     * on any block it accepts.
     */
    public static final int MIN_LENGTH = 4;

    @Override
    public boolean isSupported(ValueBlock block) {
        return Blocks.DEVICE_PROPERTIES_O == block.getOption() && Blocks.SO_DEVICEID == block.getSuboption()
                && block.getValueLength() >= MIN_LENGTH;
    }

    public int getVendorIDHigh(ValueBlock block) throws BlockException {
        return getUByte(block, 0);
    }

    public int getVendorIDLow(ValueBlock block) throws BlockException {
        return getUByte(block, 1);
    }

    public int getDeviceIDHigh(ValueBlock block) throws BlockException {
        return getUByte(block, 2);
    }

    public int getDeviceIDLow(ValueBlock block) throws BlockException {
        return getUByte(block, 3);
    }

    /**
     * Reads offsets 0 and 1 as one number; these are the same bytes that getVendorIDHigh and
     * getVendorIDLow read singly.
     */
    public int getVendorID(ValueBlock block) throws BlockException {
        return getU16(block, 0);
    }

    public int getDeviceID(ValueBlock block) throws BlockException {
        return getU16(block, 2);
    }

    public void setDeviceID(ValueBlock block, int value) throws BlockException {
        setU16(block, 2, value);
    }

    public void setVendorID(ValueBlock block, int value) throws BlockException {
        setU16(block, 0, value);
    }

    public void setVendorIDHigh(ValueBlock block, int value) throws BlockException {
        setUByte(block, 0, value);
    }

    public void setVendorIDLow(ValueBlock block, int value) throws BlockException {
        setUByte(block, 1, value);
    }

    public void setDeviceIDHigh(ValueBlock block, int value) throws BlockException {
        setUByte(block, 2, value);
    }

    public void setDeviceIDLow(ValueBlock block, int value) throws BlockException {
        setUByte(block, 3, value);
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.DEVICE_PROPERTIES_O);
        block.setSuboption(Blocks.SO_DEVICEID);
    }

}
