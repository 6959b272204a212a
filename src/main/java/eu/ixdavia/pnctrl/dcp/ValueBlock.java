package eu.ixdavia.pnctrl.dcp;

import java.nio.ByteBuffer;

/**
 * DCP block with data, length element included.
 *
 *
 */
public class ValueBlock extends Block {

    /**
     * Number of bytes before first byte of the block's value.
     */
    protected static final int VALUE_OFFSET = 4;

    /**
     * Initializes empty block with space for up to specified amount of bytes.
     * Value length is set to given parameter value.
     *
     * @param valueLen Length of value bytes (DCP length)
     */
    public ValueBlock(int valueLen) {
        // The buffer is padded to an even value size, but the length field keeps the unpadded
        // count. For example, valueLen 3 gives an 8-byte buffer with length 3.
        super(VALUE_OFFSET + ((0 == (valueLen % 2)) ? valueLen : valueLen + 1));
        // Value part must be even to complete to whole 16-bit values.
        if (valueLen < 0) {
            throw new IllegalArgumentException(Messages.getString("valueBlock0"));
        }
        try {
            // The length field occupies bytes 2 and 3, after option and suboption.
            setU16(2, valueLen);
        } catch (BlockException exception) {
            // The buffer has at least four bytes here, so this write is not expected to fail.
            throw new AssertionError(Messages.getString("valueBlock1"));
        }
    }

    /**
     * Wraps {@link ByteBuffer} which <b>must</b> be a valid DCP block.
     *
     * @param bufferToUse
     * @throws IllegalArgumentException If given buffer isn't at least
     * <code>VALUE_OFFSET</code> bytes long.
     */
    public ValueBlock(ByteBuffer bufferToUse) {
        super(bufferToUse);
        // Only the capacity is checked. The length field is taken as read.
        if (bufferToUse.capacity() < VALUE_OFFSET) {
            throw new IllegalArgumentException(Messages.getString("valueBlock2")
                    + bufferToUse.capacity() + Messages.getString("valueBlock3"));
        }
    }

    public final int getDCPBlockLength() {
        try {
            return getU16(2);
        } catch (BlockException e) {
            throw new AssertionError(Messages.getString("valueBlock4"));
        }
    }

    @Override
    public String toString() {
        return super.toString()
                + Messages.getString("valueBlock5") + getDCPBlockLength();
    }

    protected int getValueOffset() {
        return VALUE_OFFSET;
    }

    /**
     * Subclasses that put data before the value override this together with getValueOffset.
     */
    protected int getValueLength() {
        return getDCPBlockLength();
    }

}
