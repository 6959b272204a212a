/*
 * Reads and writes a 6-byte MAC address held in the value of a DCP block.
 */
package eu.ixdavia.pnctrl.dcp;

/**
 * MAC address block implementation.
 *
 *
 */
public final class MACAddressValue extends AbstractValue {

    /**
     * The address length; isSupported requires at least this many value bytes.
     */
    public static final int MIN_LENGTH = 6;

    @Override
    public boolean isSupported(ValueBlock block) {
        return Blocks.MAC_ADDRESS.getOption() == block.getOption()
                && Blocks.MAC_ADDRESS.getSuboption() == block.getSuboption()
                && block.getValueLength() >= MIN_LENGTH;
    }

    /**
     *
     * @param address Byte array of exactly <code>MIN_LENGTH</code> elements.
     * @throws BlockException
     */
    public void setAddress(ValueBlock block, byte[] address) throws BlockException {
        // Any other length fails with IllegalArgumentException before the block is touched.
        if (address.length != MIN_LENGTH) {
            throw new IllegalArgumentException();
        }
        block.setBytes(block.getValueOffset(), address);
    }

    public byte[] getAddress(ValueBlock block) throws BlockException {
        // Reads exactly six bytes starting at the value offset, even when the value is longer.
        return block.getByteArray(block.getValueOffset(), MIN_LENGTH);
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.MAC_ADDRESS.getOption());
        block.setSuboption(Blocks.MAC_ADDRESS.getSuboption());
    }

}
