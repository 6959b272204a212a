/*
 * Builds the fixed control block that marks the end of a transaction.
 */
package eu.ixdavia.pnctrl.dcp;

/**
 * Indicates transaction end.
 *
 */
public final class StopTransactionBlock extends AbstractImmutableVBlock {

    /**
     * One shared block, since every instance holds the same option and suboption.
     */
    public static final StopTransactionBlock INSTANCE = new StopTransactionBlock();

    private static final int SUBOPTION = 2;

    public StopTransactionBlock() {
        // The block has no value bytes.
        super(0);
        setOption(Blocks.CONTROL_O);
        setSuboption(SUBOPTION);
    }

}
