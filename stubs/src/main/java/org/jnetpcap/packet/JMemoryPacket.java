/*
 * Stand-in: a small replacement of jNetPcap 1.x's JMemoryPacket, a packet held in memory.
 */
package org.jnetpcap.packet;

public class JMemoryPacket extends JPacket {

	/** An empty packet of the given size, not yet scanned. */
	public JMemoryPacket(int size) {
		super(size);
	}

	/** A packet holding a copy of the given bytes, not yet scanned. */
	public JMemoryPacket(byte[] bytes) {
		super(bytes.length);
		setByteArray(0, bytes);
	}

	public int getAllocatedMemorySize() {
		return size();
	}
}
