/*
 * Extends the value block with two bytes of block info placed between the 4-byte header and the
 * value. The value therefore starts at offset 6, and the DCP length counts the block info as well
 * as the value.
 */
package eu.ixdavia.pnctrl.dcp;

import java.nio.ByteBuffer;

/**
 * Extended block to be included in request.
 *
 *
 */
public class ResponseBlock extends ValueBlock {

    /**
     * Length of qualifier data.
     */
    private static final int INFO_LENGTH = 2;
    /**
     * Offset 6 is the 4 header bytes plus the 2 info bytes; the info sits at offsets 4 and 5.
     */
    protected static final int VALUE_OFFSET = 6;

    public ResponseBlock(int valueLen) {
        // Example: valueLen 3 gives a DCP length of 5 and, once padded to even, a 10-byte block. A
        // negative valueLen fails in ValueBlock when valueLen + 2 is negative, and otherwise at
        // the check below.
        super(valueLen + INFO_LENGTH);
        if (valueLen < 0) {
            throw new IllegalArgumentException(Messages.getString("responseBlock3"));
        }
    }

    /**
     * Wraps {@link ByteBuffer} which <b>must</b> be a valid DCP block.
     *
     * @param bufferToUse
     * @throws IllegalArgumentException If given buffer isn't at least
     * <code>VALUE_OFFSET</code> bytes long.
     */
    public ResponseBlock(ByteBuffer bufferToUse) {
        super(bufferToUse);
        // Both constructors leave at least six bytes, so the info at offsets 4 and 5 always
        // exists.
        if (bufferToUse.capacity() < VALUE_OFFSET) {
            throw new IllegalArgumentException(Messages.getString("responseBlock0")
                    + Messages.getString("responseBlock1") + bufferToUse.capacity()
                    + Messages.getString("responseBlock2"));
        }
    }

    public final int getBlockInfo() {
        try {
            return getU16(VALUE_OFFSET - INFO_LENGTH);
        } catch (BlockException exc) {
            // A BlockException is not expected here because of the size guaranteed by the
            // constructors, so it is turned into an AssertionError instead of being declared.
            throw new AssertionError(Messages.getString("responseBlock4"));
        }
    }

    public void setBlockInfo(int value) {
        try {
            setU16(VALUE_OFFSET - INFO_LENGTH, value);
        } catch (BlockException exc) {
            throw new AssertionError(Messages.getString("responseBlock5"));
        }
    }

    @Override
    public String toString() {
        return super.toString() + String.format("\n    Block info: 0x%04x", getBlockInfo());
    }

    @Override
    protected int getValueOffset() {
        return VALUE_OFFSET;
    }

    @Override
    protected int getValueLength() {
        // Example: a DCP length of 8 leaves 6 value bytes after the block info.
        return getDCPBlockLength() - INFO_LENGTH;
    }
}
