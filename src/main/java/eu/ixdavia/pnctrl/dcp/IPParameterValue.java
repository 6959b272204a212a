package eu.ixdavia.pnctrl.dcp;

/**
 * IP parameter block implementation: IP address, subnet mask and default gateway, four bytes each,
 * at value offsets 0, 4 and 8. The offsets are relative to the value offset of the block, so the
 * same methods read a ValueBlock (value at byte 4) and a ResponseBlock (value at byte 6).
 */
public final class IPParameterValue extends AbstractValue {

    public static final int MIN_LENGTH = 12;

    private static final int ADDRESS_LENGTH = 4;
    private static final int IP_OFFSET = 0;
    private static final int MASK_OFFSET = 4;
    private static final int GATEWAY_OFFSET = 8;

    /**
     * Bit of the block info telling that the device detected an address conflict.
     */
    private static final int CONFLICT = 0x80;

    /**
     * How the IP parameters were set on the device, taken from the block info without the conflict
     * bit. The decoder returns {@link #RESERVED} for unknown values.
     */
    public static enum IPInfo {
        NO_IP(0), IP_SET(1), IP_SET_DHCP(2), RESERVED(3);

        private final int value;

        public static IPInfo forValue(int value) {
            for (IPInfo info : values()) {
                if (info.getValue() == value) {
                    return info;
                }
            }
            return RESERVED;
        }

        private IPInfo(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Qualifiers of the IP parameter block in a Set request.
     */
    public static enum Qualifier {
        TEMPORARY(0), PERSIST(1);

        private final int value;

        private Qualifier(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @Override
    public boolean isSupported(ValueBlock block) {
        return Blocks.IP_PARAMETER.getOption() == block.getOption()
                && Blocks.IP_PARAMETER.getSuboption() == block.getSuboption()
                && block.getValueLength() >= MIN_LENGTH;
    }

    public byte[] getIPAddress(ValueBlock block) throws BlockException {
        return block.getByteArray(block.getValueOffset() + IP_OFFSET, ADDRESS_LENGTH);
    }

    public void setIPAddress(ValueBlock block, byte[] address) throws BlockException {
        block.setBytes(block.getValueOffset() + IP_OFFSET, address);
    }

    public byte[] getMask(ValueBlock block) throws BlockException {
        return block.getByteArray(block.getValueOffset() + MASK_OFFSET, ADDRESS_LENGTH);
    }

    public void setMask(ValueBlock block, byte[] mask) throws BlockException {
        block.setBytes(block.getValueOffset() + MASK_OFFSET, mask);
    }

    public byte[] getGateway(ValueBlock block) throws BlockException {
        return block.getByteArray(block.getValueOffset() + GATEWAY_OFFSET, ADDRESS_LENGTH);
    }

    public void setGateway(ValueBlock block, byte[] gateway) throws BlockException {
        block.setBytes(block.getValueOffset() + GATEWAY_OFFSET, gateway);
    }

    /**
     * @param block
     * @return how the IP parameters were set; the conflict bit is ignored, so 0x81 gives IP_SET
     */
    public IPInfo getIPset(ResponseBlock block) {
        return IPInfo.forValue(block.getBlockInfo() & ~CONFLICT);
    }

    public boolean hasConflict(ResponseBlock block) {
        return (block.getBlockInfo() & CONFLICT) != 0;
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.IP_PARAMETER.getOption());
        block.setSuboption(Blocks.IP_PARAMETER.getSuboption());
    }

}
