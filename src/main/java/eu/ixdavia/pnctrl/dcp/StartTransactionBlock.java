package eu.ixdavia.pnctrl.dcp;

/**
 * Indicates transaction start, eg. before command and its optional extension or
 * multiblock data.
 *
 *
 */
public final class StartTransactionBlock extends AbstractImmutableVBlock {

    /**
     * A shared instance. It pairs with StopTransactionBlock, which uses the same option 5 with
     * suboption 2.
     */
    public static final StartTransactionBlock INSTANCE = new StartTransactionBlock();

    private static final int SUBOPTION = 1;

    public StartTransactionBlock() {
        // No value bytes, only the header with a length of 0.
        super(0);
        setOption(Blocks.CONTROL_O);
        setSuboption(SUBOPTION);
    }

}
