package eu.ixdavia.pnctrl.dcp;

/**
 * Due to name abstract value blocks are not designed to be changed. They only
 * define default values for subclasses: option and suboption may be set only once.
 */
public abstract class AbstractImmutableVBlock extends ValueBlock {
    private boolean optionSet = false;
    private boolean subSet = false;

    public AbstractImmutableVBlock(int valueLength) {
        super(valueLength);
    }

    @Override
    public final void setOption(int value) {
        // A second call throws AssertionError, so the option written first stays fixed for the
        // life of the block.
        if (optionSet) {
            throw new AssertionError();
        }
        super.setOption(value);
        optionSet = true;
    }

    @Override
    public final void setSuboption(int value) {
        // Same single-write rule for the suboption.
        if (subSet) {
            throw new AssertionError();
        }
        super.setSuboption(value);
        subSet = true;
    }

}
