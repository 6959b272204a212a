/*
 * Reads and writes the vendor text of a DCP device vendor block through the string helpers
 * inherited from AbstractValue. setup stamps the block's option and suboption, and isSupported
 * accepts a block only when that pair matches and its value is nonempty.
 */
package eu.ixdavia.pnctrl.dcp;

/**
 * Device vendor block implementation; the whole value is the vendor string.
 */
public final class DeviceVendorValue extends AbstractValue {

    @Override
    public boolean isSupported(ValueBlock block) {
        // A value length of 0 fails this test, so such a block is not handled here.
        return Blocks.DEVICE_VENDOR.getOption() == block.getOption()
                && Blocks.DEVICE_VENDOR.getSuboption() == block.getSuboption()
                && block.getValueLength() > 0;
    }

    public void setDeviceVendor(ValueBlock block, String vendor) throws BlockException {
        setString(block, vendor);
    }

    public String getDeviceVendor(ValueBlock block) throws BlockException {
        return getString(block);
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.DEVICE_VENDOR.getOption());
        block.setSuboption(Blocks.DEVICE_VENDOR.getSuboption());
    }

}
