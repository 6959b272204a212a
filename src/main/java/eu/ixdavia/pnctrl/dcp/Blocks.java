package eu.ixdavia.pnctrl.dcp;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Factory and value registry. Some instances are cached, as they are designed to be immutable.
 */
public final class Blocks {

    /**
     * The most common general block option definitions
     */
    public static final int DEVICE_PROPERTIES_O = 2;
    public static final int CONTROL_O = 5;
    public static final int IP_O = 1;
    public static final int DHCP_O = 3;
    public static final int ALL_SELECTOR_O = 255;
    public static final int DEVICE_INIT_O = 6;
    /**
     * The most common suboptions
     */
    public static final int SO_MAC_ADDRESS = 1;
    public static final int SO_IP_PARAMETER = 2;

    public static final int SO_DEVICE_VENDOR = 1;
    public static final int SO_NAME_OF_STATION = 2;
    public static final int SO_DEVICEID = 3;
    public static final int SO_DEVICEROLE = 4;
    public static final int SO_DEVICE_OPTIONS = 5;
    public static final int SO_ALIAS_NAME = 6;

    public static final int SO_CTRL_START = 1;
    public static final int SO_CTRL_STOP = 2;
    public static final int SO_CTRL_SIGNAL = 3;
    public static final int SO_CTRL_RESPONSE = 4;
    public static final int SO_CTRL_RESET = 5;

    public static final ImmutableBlock NAME_OF_STATION = new ImmutableBlock(DEVICE_PROPERTIES_O,
            SO_NAME_OF_STATION);
    public static final ImmutableBlock DEVICE_ROLE = new ImmutableBlock(DEVICE_PROPERTIES_O, SO_DEVICEROLE);
    public static final ImmutableBlock DEVICE_VENDOR = new ImmutableBlock(DEVICE_PROPERTIES_O, SO_DEVICE_VENDOR);
    public static final ImmutableBlock DEVICE_ID = new ImmutableBlock(DEVICE_PROPERTIES_O, SO_DEVICEID);
    public static final ImmutableBlock DEVICE_OPTIONS = new ImmutableBlock(DEVICE_PROPERTIES_O, SO_DEVICE_OPTIONS);
    public static final ImmutableBlock ALIAS_NAME = new ImmutableBlock(DEVICE_PROPERTIES_O, SO_ALIAS_NAME);
    public static final ImmutableBlock MAC_ADDRESS = new ImmutableBlock(IP_O, SO_MAC_ADDRESS);
    public static final ImmutableBlock IP_PARAMETER = new ImmutableBlock(IP_O, SO_IP_PARAMETER);
    public static final ImmutableBlock ALL_SELECTOR = new ImmutableBlock(ALL_SELECTOR_O, 0xff);

    /** Singleton */
    public static final Blocks INSTANCE = new Blocks();

    /**
     * Keyed by option in the high byte and suboption in the low byte; DHCP readers are resolved
     * separately in getValue.
     */
    private static final Map<Integer, AbstractValue> VALUES = new HashMap<Integer, AbstractValue>();

    private static final AbstractValue DHCP_VALUE = new DHCPParameterValue();
    static {
        VALUES.put(getKey(Blocks.DEVICE_ID), new DeviceIDValue());
        VALUES.put(getKey(Blocks.DEVICE_OPTIONS), new DeviceOptionsValue());
        VALUES.put(getKey(Blocks.DEVICE_ROLE), new DeviceRoleValue());
        VALUES.put(getKey(Blocks.IP_PARAMETER), new IPParameterValue());
        VALUES.put(getKey(Blocks.MAC_ADDRESS), new MACAddressValue());
    }

    private static int getKey(Block block) {
        // Example: IP_O (1) with SO_IP_PARAMETER (2) gives key 0x0102.
        return ((block.getOption() << 8) | block.getSuboption());
    }

    private Blocks() {
    }

    /**
     * Attempt to read list of blocks in the byte array.
     * 
     * @param byteArray
     *            the array
     * @param response
     *            indicates whether these are response blocks or value blocks
     * @return
     */
    public List<ValueBlock> read(byte[] byteArray, boolean response) {
        return this.read(byteArray, response, 0);
    }

    /**
     * As above, with an offset
     * 
     * @param byteArray
     * @param response
     * @param offset
     * @return
     */
    public List<ValueBlock> read(byte[] byteArray, boolean response, int offset) {
        int size = getBlockSize(byteArray, offset);
        if (size == 0) {
            // The empty case returns an immutable list, while a non-empty result is a fresh
            // ArrayList.
            return Collections.emptyList();
        }
        List<ValueBlock> blocks = new ArrayList<ValueBlock>();
        while (size > 0) {
            // Each block gets its own copy; if the declared length runs past the array,
            // copyOfRange pads the copy with zeros.
            byte[] copy = Arrays.copyOfRange(byteArray, offset, offset + size);
            try {
                // A block whose constructor throws IllegalArgumentException is skipped and reading
                // continues with the next one.
                blocks.add(readOne(copy, response));
            } catch (IllegalArgumentException e) {
                // blocks that can't be parsed are skipped
            }
            offset += size;
            // blocks are padded to an even length
            if (size % 2 != 0) {
                offset++;
            }
            size = getBlockSize(byteArray, offset);
        }
        return blocks;
    }

    /**
     * Method for getting corresponding value reader.
     * 
     * @param block
     * @return the value reader, or null if none is registered
     */
    public AbstractValue getValue(ValueBlock block) {
        if (block.getOption() == DHCP_O) {
            // All DHCP suboptions share one reader, which checks the suboption itself.
            return DHCP_VALUE;
        }
        // Returns null for unregistered pairs; ALIAS_NAME and NAME_OF_STATION have no entry here.
        return VALUES.get(getKey(block));
    }

    /**
     * 
     * @param array
     * @param blockStart
     * @return 0 if this structure can't fit in the remaining bytes length
     */
    private int getBlockSize(byte[] array, int blockStart) {
        // A header needs option, suboption and a 16-bit length, four bytes in all.
        if (array.length < blockStart + 4) {
            return 0;
        }
        // we are making sure of unsigned contents
        int size = (array[blockStart + 2] & 0xff) << 8;
        size |= (array[blockStart + 3] & 0xff);
        // The length field counts only the value bytes, so the four header bytes are added.
        // Example: bytes 0x00 0x06 give size 10.
        return 4 + size;
    }

    private ValueBlock readOne(byte[] byteArray, boolean response) {
        ValueBlock block = null;
        if (response) {
            block = new ResponseBlock(ByteBuffer.wrap(byteArray));
        } else {
            block = new ValueBlock(ByteBuffer.wrap(byteArray));
        }
        return block;
    }

}
