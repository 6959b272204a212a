/*
 * Represents a MAC or IPv4 address as a byte array of fixed length, tagged with its type, and
 * converts between that form and text. fromString splits the text on the type's separator and
 * parses each segment in base 16 for MAC or base 10 for IPv4. It checks the segment count and byte
 * range, then hands the bytes to the constructor, which checks the length again and keeps its own
 * copy. The instance toString prints MAC as uppercase hex pairs and IPv4 as unsigned decimals, and
 * equals and hashCode depend only on type and byte content.
 */
package eu.ixdavia.pnctrl.model;

import java.util.Arrays;

public class Address {

    public static final String SEPARATOR_MAC = ":";
    /**
     * This is a regular expression, because split treats its argument as one; an unescaped dot
     * would match every character.
     */
    public static final String SEPARATOR_IP4 = "\\.";

    public static class AddressFormatException extends Exception {

        private static final long serialVersionUID = 1L;

        public AddressFormatException(final String message) {
            super(message);
        }

    }

    public enum AddressType {
        /**
         * The number is the byte count that an address of this type must have, and both parsing
         * and the constructor check it.
         */
        MAC(6), IP4(4);
        private final int length;

        AddressType(final int l) {
            this.length = l;
        }

        public int getLength() {
            return length;
        }
    }

    /**
     * Formats an array of any length as two uppercase hex digits per byte, joined by colons; for
     * example {0x0A, (byte) 0xFF} gives "0A:FF". A null array yields null and an empty one yields
     * an empty string.
     */
    public static String toString(final byte[] address) {
        if (address == null)
            return null;
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < address.length; ++i) {
            buffer.append(String.format("%02X", address[i]));
            if (i < address.length - 1)
                buffer.append(':');
        }
        return buffer.toString();
    }

    public static Address fromString(final AddressType type, final String source) throws AddressFormatException {
        if (source == null)
            throw new AddressFormatException(Messages.getString("address3"));
        if (type == AddressType.MAC || type == AddressType.IP4) {
            String[] segments = source.split(type == AddressType.IP4 ? SEPARATOR_IP4 : SEPARATOR_MAC);
            if (segments.length != type.getLength()) {
                throw new AddressFormatException(Messages.getString("address6") + type);
            }
            byte[] bytes = new byte[type.getLength()];
            // IPv4 segments are decimal and MAC segments are hex, so "010" reads as ten for IPv4
            // while "1a" and "1A" both read as 26 for MAC. "0x1A" fails because x is not a hex
            // digit.
            int radix = type == AddressType.IP4 ? 10 : 16;
            for (int i = 0; i < bytes.length; ++i) {
                try {
                    final int value = Integer.parseInt(segments[i], radix);
                    // A segment outside one byte, such as "300" or "-1", is rejected.
                    if (value < 0 || value > 0xFF) {
                        throw new AddressFormatException(Messages.getString("address7") + type);
                    }
                    bytes[i] = (byte) value;
                } catch (NumberFormatException exc) {
                    throw new AddressFormatException(Messages.getString("address7") + type);
                }
            }
            return new Address(type, bytes);
        }
        // MAC and IP4 are the only constants, so only a null type reaches this line.
        throw new UnsupportedOperationException(Messages.getString("address4") + type + ")");
    }

    private final AddressType type;
    private final byte[] address;

    public Address(final AddressType t, final byte[] addrbytes) {
        if (t == null || addrbytes == null)
            throw new NullPointerException(Messages.getString("address8"));
        if (addrbytes.length != t.getLength()) {
            throw new IllegalArgumentException(
                    Messages.getString("address9") + addrbytes.length + Messages.getString("address10"));
        }
        this.type = t;
        // The copy keeps later writes to the caller's array from changing this address.
        this.address = Arrays.copyOf(addrbytes, addrbytes.length);
    }

    @Override
    public String toString() {
        if (type == AddressType.MAC) {
            return String.format("%02X:%02X:%02X:%02X:%02X:%02X", address[0], address[1], address[2], address[3],
                    address[4], address[5]);
        } else if (type == AddressType.IP4) {
            // Java bytes are signed, so each one is masked to 0..255; a stored (byte) 0xC0 holds
            // -64 and prints as 192.
            return String.format("%d.%d.%d.%d", address[0] & 0xFF, address[1] & 0xFF, address[2] & 0xFF, address[3] & 0xFF);
        }
        return super.toString();
    }

    public final AddressType getType() {
        return type;
    }

    public byte[] getBytes() {
        return address;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this)
            return true;
        if (obj instanceof Address) {
            return this.type == ((Address) obj).type && Arrays.equals(this.address, ((Address) obj).address);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash is built only from the type and the byte contents, the same fields equals
        // compares, so equal addresses get equal hashes.
        int typeHash = 32 * type.hashCode();
        return 65 + typeHash + typeHash * Arrays.hashCode(address);
    }

}
