package eu.ixdavia.pnctrl.sockets;

import org.jnetpcap.packet.JMemoryPacket;

/**
 * Raw byte packet used later during transmission/reception.
 * 
 */
public final class Packet {

	private final JMemoryPacket packet;

	/**
	 * Takes ownership of the buffer the builder hands over; the builder drops its reference in
	 * getPacket.
	 */
	private Packet(JMemoryPacket contents) {
		packet = contents;
	}

	public byte[] toBytes() {
		// Returns the whole allocated buffer, so a short frame comes back padded to MIN_PAYLOAD
		// bytes.
		return packet.getByteArray(0, packet.getAllocatedMemorySize());
	}

	/**
	 * Builder assembling a packet from a header and its payload
	 */
	public static class PacketBuilder {
		private static final int MAX_PAYLOAD = 1500;
		// shorter packets are zero-padded up to this size
		private static final int MIN_PAYLOAD = 60;

		private JMemoryPacket packet;
		private int offset;
		private int declaredLen; // only for state validation purposes

		/**
		 * Generate a packet
		 * 
		 * @param header
		 *            packet header
		 * @param payloadLength
		 *            length of the payload to append (must not be larger than
		 *            {@link #MAX_PAYLOAD})
		 * @return this builder
		 */
		public PacketBuilder init(Header header, int payloadLength) {
			if (payloadLength < 0 || payloadLength > MAX_PAYLOAD) {
				throw new IllegalArgumentException(Messages.getString("packet0") + payloadLength + Messages.getString("packet1")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// packet offset currently identical to full header length
			offset = header.getLength();
			// Appends are bounded by this, not by the buffer size, so they never reach the zero
			// padding.
			declaredLen = payloadLength + offset; 
			packet = new JMemoryPacket(declaredLen < MIN_PAYLOAD ? MIN_PAYLOAD : declaredLen);
			// Example: a 14-byte header and 20-byte payload give declaredLen 34, a 60-byte buffer
			// and zeroed bytes 34..59.
			for (int i = declaredLen ; i < MIN_PAYLOAD ; ++i) {
				packet.setByte(i, (byte)0);
			}
			header.setup(packet);
			return this;
		}

		/**
		 * Append a byte array to this packet
		 * 
		 * @param bytes
		 *            bytes to write at the current offset
		 * @return this builder
		 */
		public PacketBuilder append(byte[] bytes) {
			if (null == packet) {
				throw new IllegalStateException(Messages.getString("packet2")); //$NON-NLS-1$
			}
			if (offset + bytes.length > declaredLen) {
				throw new ArrayIndexOutOfBoundsException();
			}
			packet.setByteArray(offset, bytes);
			offset += bytes.length;
			return this;
		}

		/**
		 * Finalize the packet and reset this builder
		 * 
		 * @return the assembled packet
		 */
		public Packet getPacket() {
			if (null == packet) {
				throw new IllegalStateException(Messages.getString("packet3")); //$NON-NLS-1$
			}
			Packet retval = new Packet(packet);
			// Later append or getPacket calls throw until init runs again, so the finished Packet
			// cannot be changed through this builder.
			packet = null;
			return retval;
		}
	}
}
