package eu.ixdavia.pnctrl.dcp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * A block holding a binary DCP structure.
 */
public class Block {
    private static final Charset CHARSET = Charset.forName("US-ASCII"); //$NON-NLS-1$;

    private ByteBuffer contents;

    public Block(int size) {
        // Bytes 0 and 1 hold option and suboption, so anything smaller cannot be a block.
        if (size < 2) {
            throw new IllegalArgumentException(Messages.getString("block1")); //$NON-NLS-1$
        }
        contents = ByteBuffer.allocate(size);
        contents.order(ByteOrder.BIG_ENDIAN);
    }

    public Block(ByteBuffer bufferToUse) {
        if (bufferToUse.capacity() < 2) {
            throw new IllegalArgumentException(Messages.getString("block2")); //$NON-NLS-1$
        }
        // The buffer is shared, not copied, and its byte order is left as it is; writes through
        // this block change the caller's buffer.
        contents = bufferToUse;
    }

    public final int getOption() {
        // Masking yields 0..255 instead of a negative byte value.
        return contents.get(0) & 0xff;
    }

    public final int getSuboption() {
        return contents.get(1) & 0xff;
    }

    public void setOption(int value) {
        // Only the low 8 bits are kept; 0x1ff stores 0xff.
        contents.put(0, (byte) (value & 0xff));
    }

    public void setSuboption(int value) {
        contents.put(1, (byte) (value & 0xff));
    }

    /**
     * 
     * @return the backing array of the underlying {@link ByteBuffer}
     */
    public final byte[] getBytes() {
        if (contents.hasArray()) {
            // Returns the live backing array, not a copy; a buffer without an accessible array
            // throws.
            return contents.array();
        }
        throw new UnsupportedOperationException(Messages.getString("block3")); //$NON-NLS-1$
    }

    @Override
    public String toString() {
        return String.format(
                "Block (total size:%dB)\n" + "    Option: 0x%02x\n" + "    Suboption: 0x%02x", //$NON-NLS-1$ //$NON-NLS-2$
                Integer.valueOf(contents.capacity()), Integer.valueOf(getOption()),
                Integer.valueOf(getSuboption()));
    }

    /**
     * Sets an unsigned byte at the specified position. The offset of the position is assumed to
     * start with 0 value.
     * 
     * @param offset
     *            the offset in the block, starting with 0.
     * @param value
     * @throws BlockException
     */
    protected final void setUByte(int offset, int value) throws BlockException {
        checkArgs(offset, 1);
        contents.put(offset, (byte) (value & 0xff));
    }

    /**
     * Method for getting the unsigned byte from the specified position.
     * 
     * @param offset
     * @return
     */
    protected final int getUByte(int offset) throws BlockException {
        checkArgs(offset, 1);
        return contents.get(offset) & 0xff;
    }

    /**
     * 
     * @param offset
     * @param value
     * @throws BlockException
     * @see {@link #setUByte(int, int)}
     */
    protected final void setU16(int offset, int value) throws BlockException {
        checkArgs(offset, 2);
        // The char cast keeps only 16 bits, e.g. 0x10001 stores 0x0001, written as two bytes in
        // buffer order.
        contents.putChar(offset, (char) value);
    }

    /**
     * 
     * @param offset
     * @see {@link #getUByte(int)}
     * @return
     * @throws BlockException
     */
    protected final int getU16(int offset) throws BlockException {
        checkArgs(offset, 2);
        // getChar is unsigned, giving 0..65535 without masking.
        return contents.getChar(offset);
    }

    /**
     * Note: the position of <code>ByteBuffer</code> will move!
     * 
     * @param offset
     * @param value
     * @throws BlockException
     * @see {@link #setUByte(int, int)}
     */
    protected final void setString(int offset, String value) throws BlockException {
        // Characters outside US-ASCII are replaced during encoding; an empty string fails
        // checkArgs, since length must be at least 1.
        byte[] bytes = value.getBytes(CHARSET);
        checkArgs(offset, bytes.length);
        contents.position(offset);
        contents.put(bytes);
    }

    protected final String getString(int offset, int length) throws BlockException {
        checkArgs(offset, length);
        byte[] stringBytes = new byte[length];
        contents.position(offset);
        contents.get(stringBytes);
        return CHARSET.decode(ByteBuffer.wrap(stringBytes)).toString();
    }

    /**
     * Returns required number of bytes. The first offset is 0
     * 
     * @param offset
     * @param length
     * @return a copy of the bytes
     * @throws BlockException
     */
    protected final byte[] getByteArray(int offset, int length) throws BlockException {
        checkArgs(offset, length);
        byte[] retval = new byte[length];
        contents.position(offset);
        contents.get(retval);
        return retval;
    }

    protected final void setBytes(int offset, byte[] bytes) throws BlockException {
        checkArgs(offset, bytes.length);
        contents.position(offset);
        contents.put(bytes);
    }

    private void checkArgs(int offset, int length) throws BlockException {
        // Zero-length access is rejected too. Example with capacity 10: offset 8, length 2 passes;
        // offset 9, length 2 throws.
        if (length < 1 || offset < 0 || (offset + length > contents.capacity())) {
            throw new BlockException(this, offset, length, contents.capacity());
        }
    }

}
