package eu.ixdavia.pnctrl.dcp;

/**
 * Device role block implementation. Value byte 0 holds the role bits (1 device, 2 controller,
 * 4 multidevice, 8 supervisor), byte 1 is reserved.
 */
public final class DeviceRoleValue extends AbstractValue {

    public static final int MIN_LENGTH = 1;

    @Override
    public boolean isSupported(ValueBlock block) {
        return Blocks.DEVICE_ROLE.getOption() == block.getOption()
                && Blocks.DEVICE_ROLE.getSuboption() == block.getSuboption()
                && block.getValueLength() >= MIN_LENGTH;
    }

    /**
     * @param block
     * @param bit
     *            the role bit mask to test, e.g. 2 for controller
     * @return whether any of the given bits is set
     * @throws BlockException
     */
    public boolean hasRole(ValueBlock block, int bit) throws BlockException {
        return (getUByte(block, 0) & bit) != 0;
    }

    /**
     * Writes the whole role byte; the reserved byte is left as it is.
     */
    public void setDeviceRole(ValueBlock block, int flags) throws BlockException {
        setUByte(block, 0, flags);
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.DEVICE_ROLE.getOption());
        block.setSuboption(Blocks.DEVICE_ROLE.getSuboption());
    }

}
