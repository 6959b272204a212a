package eu.ixdavia.pnctrl.dcp;

/**
 * Set request block resetting a device to its factory defaults. It has no value beyond the block
 * qualifier, so the DCP length is 2.
 */
public final class FactoryResetBlock extends ResponseBlock {

    private static final int QUALIFIER = 0;

    public FactoryResetBlock() {
        super(0);
        setOption(Blocks.CONTROL_O);
        setSuboption(Blocks.SO_CTRL_RESET);
        setBlockInfo(QUALIFIER);
    }

}
