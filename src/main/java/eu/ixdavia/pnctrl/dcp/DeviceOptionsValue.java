package eu.ixdavia.pnctrl.dcp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Device options block implementation.
 *
 *
 */
public final class DeviceOptionsValue extends AbstractValue {

    @Override
    public boolean isSupported(ValueBlock block) {
        // There is no minimum length check, so a zero-length value is accepted and getOptions
        // returns an empty list for it.
        return Blocks.DEVICE_PROPERTIES_O == block.getOption() && Blocks.SO_DEVICE_OPTIONS == block.getSuboption();
    }

    /**
     * Each option takes two bytes, option then suboption, starting at value offset 0. For example,
     * three options write six bytes.
     */
    public void setOptions(ValueBlock block, Block[] devOptions) throws BlockException {
        int offset = 0;
        for (Block opt : devOptions) {
            setUByte(block, offset, opt.getOption());
            offset++;
            setUByte(block, offset, opt.getSuboption());
            offset++;
        }
    }

    /**
     * Creates and returns list of services and service types supported by a
     * device.
     *
     * @param block Block to get data from.
     * @return Possibly empty List of supported services/types.
     */
    public List<ImmutableBlock> getOptions(ValueBlock block) throws BlockException {
        int length = block.getValueLength();
        // Fewer than two bytes cannot hold one option/suboption pair.
        if (length < 2) {
            return Collections.emptyList();
        }
        List<ImmutableBlock> options = new ArrayList<>();
        // Each step reads one pair. For example, a value length of 6 gives three entries.
        for (int i = 0; i < length; i += 2) {
            options.add(new ImmutableBlock(getUByte(block, i), getUByte(block, i + 1)));
        }
        return options;
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.DEVICE_OPTIONS.getOption());
        block.setSuboption(Blocks.DEVICE_OPTIONS.getSuboption());
    }

}
