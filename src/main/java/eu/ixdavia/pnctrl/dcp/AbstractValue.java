package eu.ixdavia.pnctrl.dcp;

/**
 * Reads and writes the value area of a ValueBlock; each subclass decides which option and
 * suboption pairs it handles.
 */
public abstract class AbstractValue {
    /**
     * @param block
     * @return whether this value reader can handle the given block
     */
    public abstract boolean isSupported(ValueBlock block);

    /**
     * 
     * @param valueLength
     *            the value length
     * @return The value block.
     */
    public final ValueBlock newBlock(int valueLength) {
        // setup stamps the option and suboption this reader handles onto the fresh block.
        ValueBlock ret = new ValueBlock(valueLength);
        setup(ret);
        return ret;
    }

    public final ResponseBlock newResponseBlock(int valueLength) {
        ResponseBlock ret = new ResponseBlock(valueLength);
        setup(ret);
        return ret;
    }

    public abstract void setup(ValueBlock block) throws UnsupportedOperationException;

    /**
     * XXX This basically lies about Encapsulation. Used only within this class tree. The offset is
     * relative to the value offset of the block.
     * 
     * @param block
     * @param offset
     * @return
     * @throws BlockException
     */
    protected final int getUByte(ValueBlock block, int offset) throws BlockException {
        // Offsets here are relative to the value area; adding getValueOffset turns them into block
        // offsets, so offset 0 is the first value byte.
        return block.getUByte(offset + block.getValueOffset());
    }

    /**
     * As above
     * 
     * @param block
     * @param offset
     * @return
     * @throws BlockException
     */
    protected final int getU16(ValueBlock block, int offset) throws BlockException {
        return block.getU16(offset + block.getValueOffset());
    }

    /**
     * XXX This basically lies about Encapsulation. Used only within this class tree. The offset is
     * relative to the value offset of the block.
     * 
     * @param block
     * @param offset
     * @param value
     * @throws BlockException
     */
    protected final void setUByte(ValueBlock block, int offset, int value) throws BlockException {
        block.setUByte(offset + block.getValueOffset(), value);
    }

    /**
     * As above
     * 
     * @param block
     * @param offset
     * @param value
     * @throws BlockException
     */
    protected final void setU16(ValueBlock block, int offset, int value) throws BlockException {
        block.setU16(offset + block.getValueOffset(), value);
    }

    protected final String getString(ValueBlock block) throws BlockException {
        // Reads the whole value area as one string, its length taken from getValueLength.
        return block.getString(block.getValueOffset(), block.getValueLength());
    }

    protected final void setString(ValueBlock block, String string) throws BlockException {
        // Writes from the start of the value area; bytes past the end of the string keep their
        // previous content.
        block.setString(block.getValueOffset(), string);
    }
}
