package eu.ixdavia.pnctrl.dcp;

/**
 * Describes the {@link Block} with option ALL_SELECTOR_O and the all selector suboption
 */
public final class AllSelectorBlock extends AbstractImmutableVBlock {

    public static final AllSelectorBlock INSTANCE = new AllSelectorBlock();

    public AllSelectorBlock() {
        // Created with value length 0; 0xff is the all-selector suboption, as in
        // Blocks.ALL_SELECTOR.
        super(0);
        setOption(Blocks.ALL_SELECTOR_O);
        setSuboption(0xff);
    }

}
