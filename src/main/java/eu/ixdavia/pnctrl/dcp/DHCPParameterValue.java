package eu.ixdavia.pnctrl.dcp;

/**
 * Value reader and writer for DHCP option blocks.
 */
public final class DHCPParameterValue extends AbstractValue {
    /**
     * Specifies whether a client ID shall be set up by means of: <br>
     * <ul>
     * <li>{@link ClientID#ARBITRARY} a custom user defined string
     * </ul>
     * <ul>
     * <li>{@link ClientID#MAC_ADDRESS} the device MAC address
     * </ul>
     * <ul>
     * <li>{@link ClientID#NAME_OF_STATION} a string rendered form the NoS property
     * </ul>
     */
    public static enum ClientID {
        MAC_ADDRESS, NAME_OF_STATION, ARBITRARY
    }

    /**
     * DHCP suboptions known to this block.
     */
    public static enum Suboption {
        /**
         * Each number is the suboption written into byte 1 of the block and repeated in value byte
         * 0.
         */
        HOST_NAME(12), VENDOR_SPECIFIC(43), SERVER_ID(54), PARAM_REQ_LIST(55), CLASS_ID(60), DHCP_CLIENT_ID(61), FQDN(
                81), UID_CLIENT_ID(97), DHCP_CONTROL(255), RESERVED(0);

        private final int sid;

        /**
         * 
         * @param suboption
         *            the suboption number
         * @return {@link #RESERVED} in case it is not known. This value basically means, that it is
         *         not suitable for decoding.
         */
        public static Suboption forValue(int suboption) {
            // Linear scan; any number not listed returns RESERVED, which isSupported rejects.
            for (Suboption sub : Suboption.values()) {
                if (suboption == sub.getSuboption()) {
                    return sub;
                }
            }
            return RESERVED;
        }

        private Suboption(int value) {
            this.sid = value;
        }

        /**
         * 
         * @return the suboption number
         */
        public int getSuboption() {
            return sid;
        }
    }

    /**
     * DHCP control values. The decoder returns {@link #RESERVED} for unknown values.
     * <ul>
     * <li>{@link #NO_DHCP} no DHCP
     * <li>{@link #NO_DHCP_RESET} no DHCP, with reset
     * <li>{@link #USE_DHCP} use DHCP
     * </ul>
     */
    public static enum DHCPControl {
        NO_DHCP(0), NO_DHCP_RESET(1), USE_DHCP(2), RESERVED(3);

        /**
         * DHCP option numeric value used in this protocol
         */
        private final int data;

        /**
         * Finds a value entry
         * 
         * @param value
         * @return the value, defaulting to {@link #RESERVED} in case not found
         */
        public static DHCPControl forValue(int value) {
            for (DHCPControl element : DHCPControl.values()) {
                if (value == element.getData()) {
                    return element;
                }
            }
            return RESERVED;
        }

        DHCPControl(int value) {
            data = value;
        }

        public int getData() {
            return data;
        }
    }

    /**
     * This enum describes qualifiers of Response blocks
     */
    public static enum Qualifier {
        TEMPORARY(0), PERSIST(1), RESERVED(2);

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
        if (block.getOption() != Blocks.DHCP_O) {
            return false;
        }
        // a list of enumerated suboptions
        switch (Suboption.forValue(block.getSuboption())) {
        case CLASS_ID:
            return block.getValueLength() >= 4;
        case DHCP_CLIENT_ID:
            return block.getValueLength() >= 5;
        case DHCP_CONTROL:
            return block.getValueLength() >= 4;
        case FQDN:
            return block.getValueLength() >= 4;
        case HOST_NAME:
            return block.getValueLength() >= 4;
        case PARAM_REQ_LIST:
            return block.getValueLength() >= 4;
        case RESERVED:
            return false;
        case SERVER_ID:
            return block.getValueLength() >= 7;
        case UID_CLIENT_ID:
            return block.getValueLength() >= 4;
        case VENDOR_SPECIFIC:
            return block.getValueLength() >= 4;
        default:
            return false;
        }
    }

    public Suboption getSuboption(ValueBlock block) {
        return Suboption.forValue(block.getSuboption());
    }

    /**
     * Work with caution. See: {@link Suboption}.
     * 
     * @param block
     * @param suboption
     * @param value
     * @throws BlockException
     */
    public void setDHCPValue(ValueBlock block, Suboption suboption, String value) throws BlockException {
        // Value layout: byte 0 repeats the suboption, bytes 1-2 hold the string length, and the
        // string starts at byte 3. Example: "abc" takes 3 + 3 = 6 value bytes.
        block.setSuboption(suboption.getSuboption());
        setUByte(block, 0, suboption.getSuboption());
        setU16(block, 1, value.length());
        block.setString(block.getValueOffset() + 3, value);
    }

    public String getDHCPValue(ValueBlock block) throws BlockException {
        int length = getU16(block, 1);
        // Reads exactly the stored length; a stored 0 throws, since Block rejects zero-length
        // reads.
        return block.getString(block.getValueOffset() + 3, length);
    }

    public boolean isClientID(ValueBlock block, ClientID clientID) throws BlockException {
        if (getSuboption(block) == Suboption.DHCP_CLIENT_ID) {
            // paramLen is the 16-bit field at value bytes 1-2, and paramData is the first byte
            // after it.
            int paramLen = getU16(block, 1);
            int paramData = getUByte(block, 3);
            // Length 1 with data 1 means MAC address, and length 1 with data 0 means name of
            // station; any other length with data 0 means arbitrary.
            if (paramLen == 1 && paramData == 1) {
                return clientID == ClientID.MAC_ADDRESS;
            } else if (paramLen == 1 && paramData == 0) {
                return clientID == ClientID.NAME_OF_STATION;
            } else if (paramLen >= 0 && paramData == 0) {
                return clientID == ClientID.ARBITRARY;
            }
        }
        return false;
    }

    /**
     * 
     * @param block
     * @param clientID
     * @param arbitraryValue
     * @throws BlockException
     */
    public void setClientID(ValueBlock block, ClientID clientID, String arbitraryValue) throws BlockException {
        block.setSuboption(Suboption.DHCP_CLIENT_ID.getSuboption());
        setUByte(block, 0, Suboption.DHCP_CLIENT_ID.getSuboption());
        if (clientID == ClientID.ARBITRARY) {
            // The length includes the leading type byte 0, so "ab" stores length 3; the string
            // follows at value byte 4.
            setU16(block, 1, arbitraryValue.length() + 1);
            setUByte(block, 3, 0);
            block.setString(block.getValueOffset() + 4, arbitraryValue);
        } else if (clientID == ClientID.MAC_ADDRESS) {
            setU16(block, 1, 1);
            setUByte(block, 3, 1);
        } else if (clientID == ClientID.NAME_OF_STATION) {
            setU16(block, 1, 1);
            setUByte(block, 3, 0);
        } else {
            // Any other ClientID value, including null, writes length 0.
            setU16(block, 1, 0);
        }
    }

    /**
     * 
     * @param block
     * @return the arbitrary client ID string
     * @throws BlockException
     */
    public String getArbitraryClientID(ValueBlock block) throws BlockException {
        int length = getU16(block, 1);
        // Subtracts the type byte counted in the stored length; a stored length of 1 asks for 0
        // bytes and throws.
        return block.getString(block.getValueOffset() + 4, length - 1);
    }

    public DHCPControl getDHCPControl(ValueBlock block) throws BlockException {
        // Control data sits at value byte 3, after the suboption byte and the 16-bit length.
        int dhcpData = getUByte(block, 3);
        return DHCPControl.forValue(dhcpData);
    }

    /**
     * Sets a DHCP control Value block.
     * 
     * @param block
     * @param control
     * @throws BlockException
     */
    public void setDHCPControl(ValueBlock block, DHCPControl control) throws BlockException {
        block.setSuboption(Suboption.DHCP_CONTROL.getSuboption());
        setUByte(block, 0, Suboption.DHCP_CONTROL.getSuboption());
        // Length 1 covers the single control byte.
        setU16(block, 1, 1);
        setUByte(block, 3, control.getData());
    }

    public Qualifier getQualifier(ResponseBlock block) {
        // Any block info other than 0 or 1 returns RESERVED.
        int qid = block.getBlockInfo();
        for (Qualifier qualifier : Qualifier.values()) {
            if (qid == qualifier.getValue()) {
                return qualifier;
            }
        }
        return Qualifier.RESERVED;
    }

    public void setQualifier(ResponseBlock block, Qualifier qualifier) {
        block.setBlockInfo(qualifier.getValue());
    }

    @Override
    public void setup(ValueBlock block) {
        block.setOption(Blocks.DHCP_O);
        // RESERVED (0) is a placeholder suboption that isSupported rejects; the set methods write
        // the real one.
        block.setSuboption(Suboption.RESERVED.getSuboption());
    }

}
