/*
 * Reads and writes the device initiative value (option 6, suboption 1), whose first value byte
 * carries a flag in its lowest bit.
 */
package eu.ixdavia.pnctrl.dcp;

/**
 * Device initiative data block implementation.
 *
 *
 */
public final class DeviceInitiativeValue extends AbstractValue {

    public static final int OPTION = 6;
    public static final int SUBOPTION = 1;
    public static final int MIN_LENGTH = 1;

    @Override
    public boolean isSupported(ValueBlock block) {
        return OPTION == block.getOption() && SUBOPTION == block.getSuboption()
                && block.getValueLength() >= MIN_LENGTH;
    }

    public boolean isHello(ValueBlock block) throws BlockException {
        // Only bit 0 is tested, so a byte of 3 and a byte of 1 both count as set.
        return (getUByte(block, 0) & 1) != 0;
    }

    public void setHello(ValueBlock block, boolean helloOnPower) throws BlockException {
        // Writes the whole byte, so any other bits in it are cleared.
        setUByte(block, 0, helloOnPower ? 1 : 0);
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(OPTION);
        block.setSuboption(SUBOPTION);
    }

}
