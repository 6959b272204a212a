/*
 * Reads and writes the signal value (option 5, suboption 3), whose first 16-bit number requests
 * flashing when it equals 0x0100.
 */
package eu.ixdavia.pnctrl.dcp;

public final class SignalValue extends AbstractValue {

    public static final int OPTION = 5;
    public static final int SUBOPTION = 3;
    /**
     * Compared as a whole 16-bit number, not as a bit.
     */
    private static final int FLASH = 0x0100;
    public static final int MIN_LENGTH = 2;

    @Override
    public boolean isSupported(ValueBlock block) {
        return OPTION == block.getOption() && SUBOPTION == block.getSuboption()
                && block.getValueLength() >= MIN_LENGTH;
    }

    public boolean isFlash(ValueBlock block) throws BlockException {
        // Any other value, including 0x0101, reads as no flash.
        return FLASH == getU16(block, 0);
    }

    public void setFlash(ValueBlock block) throws BlockException {
        setU16(block, 0, FLASH);
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(OPTION);
        block.setSuboption(SUBOPTION);
    }

}
