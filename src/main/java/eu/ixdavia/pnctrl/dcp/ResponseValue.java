/*
 * Reads and writes the response value (control option, suboption 4). This value names the option
 * and suboption it answers, at absolute block offsets 4 and 5, and carries an error code at offset
 * 6. Further bytes after offset 6 form optional additional data. BlockError maps the error byte to
 * named codes with localized text.
 */
package eu.ixdavia.pnctrl.dcp;

/**
 * Represents response block value part.
 *
 *
 */
public final class ResponseValue extends AbstractValue {

    private static final int SUBOPTION = 4;
    /**
     * 4 header bytes plus the 3 bytes of answered option, suboption and error code.
     */
    private static final int STD_LENGTH = 7;

    @Override
    public boolean isSupported(ValueBlock block) {
        // Unlike the other values, isSupported checks only the option and suboption, not the
        // length.
        return Blocks.CONTROL_O == block.getOption() && SUBOPTION == block.getSuboption();
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.CONTROL_O);
        block.setSuboption(SUBOPTION);
    }

    public ImmutableBlock getValueType(ValueBlock block) throws BlockException {
        // The offsets are absolute within the block, not relative to the value.
        return new ImmutableBlock(block.getUByte(4), block.getUByte(5));
    }

    public BlockError getError(ValueBlock block) throws BlockException {
        return BlockError.forValue(block.getUByte(6));
    }

    public void setError(ValueBlock block, BlockError error) throws BlockException {
        block.setUByte(6, error.getError());
    }

    public void setValueType(ValueBlock block, Block valueType) throws BlockException {
        block.setUByte(4, valueType.getOption());
        block.setUByte(5, valueType.getSuboption());
    }

    public boolean hasAddDataValue(ValueBlock block) {
        // Extra data is present only when the block, 4 header bytes plus the DCP length, is longer
        // than 7 bytes.
        return STD_LENGTH < ValueBlock.VALUE_OFFSET + block.getDCPBlockLength();
    }

    public byte[] getAddDataValue(ValueBlock block) throws BlockException {
        // Reads from absolute offset 7. The DCP length leaves out the 4 header bytes, so a DCP
        // length of 6 gives three bytes.
        return block.getByteArray(STD_LENGTH, ValueBlock.VALUE_OFFSET + block.getDCPBlockLength() - STD_LENGTH);
    }

    public enum BlockError {

        NO_ERROR(0), OPT_NOT_SUPPORTED(1), SUBOPT_NOT_SUPPORTED(2), SUBOPT_NOT_SET(3), RESOURCE_ERROR(4), SET_IMPOSSIBLE_LOCAL(5), SET_IMPOSSIBLE_OPER(6), RESERVED(7);

        /**
         * Codes without a constant map to RESERVED, so 9 yields RESERVED, as 7 does.
         */
        public static BlockError forValue(int value) {
            for (BlockError error : values()) {
                if (error.getError() == value) {
                    return error;
                }
            }
            return RESERVED;
        }

        private BlockError(int value) {
            eid = value;
        }

        public int getError() {
            return eid;
        }

        private final int eid;

        @Override
        public String toString() {
            // Every constant except RESERVED gets its text from Messages; RESERVED returns a fixed
            // word.
            switch (this) {
                case NO_ERROR:
                    return Messages.getString("ResponseValue.0");
                case OPT_NOT_SUPPORTED:
                    return Messages.getString("ResponseValue.1");
                case RESERVED:
                    return "reserved";
                case RESOURCE_ERROR:
                    return Messages.getString("ResponseValue.3");
                case SET_IMPOSSIBLE_LOCAL:
                    return Messages.getString("ResponseValue.4");
                case SET_IMPOSSIBLE_OPER:
                    return Messages.getString("ResponseValue.5");
                case SUBOPT_NOT_SET:
                    return Messages.getString("ResponseValue.6");
                case SUBOPT_NOT_SUPPORTED:
                    return Messages.getString("ResponseValue.7");
            }
            return super.toString();

        }

    }
}
