/*
 * Reads and writes the alias name as an ASCII string over the whole value area of a
 * device-properties block; setup stamps new blocks with that option and suboption.
 */
package eu.ixdavia.pnctrl.dcp;

/**
 * Describes the {@link Block} with option DEVICE_PROPERTIES_O, suboption SO_ALIAS_NAME
 */
public final class AliasNameValue extends AbstractValue {

    @Override
    public boolean isSupported(ValueBlock block) {
        // A zero value length is refused here because getAliasName would then call checkArgs with
        // length 0, which throws.
        return block.getOption() == Blocks.DEVICE_PROPERTIES_O
                && block.getSuboption() == Blocks.SO_ALIAS_NAME && block.getValueLength() > 0;
    }

    public void setAliasName(ValueBlock block, String name) throws BlockException {
        setString(block, name);
    }

    public String getAliasName(ValueBlock block) throws BlockException {
        return getString(block);
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.DEVICE_PROPERTIES_O);
        block.setSuboption(Blocks.SO_ALIAS_NAME);
    }
}
