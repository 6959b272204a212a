/*
 * Stand-in: a small replacement of jNetPcap 1.x's JHeader. A header object is a view that
 * JPacket.hasHeader binds to a packet and an offset; its field accessors read and write the
 * packet's bytes relative to that offset. The length comes from the @Header annotation.
 */
package org.jnetpcap.packet;

import org.jnetpcap.nio.JBuffer;
import org.jnetpcap.packet.annotate.Header;

public abstract class JHeader {

	private final int length;
	private JBuffer packet;
	private int offset;

	protected JHeader() {
		final Header header = getClass().getAnnotation(Header.class);
		this.length = header == null ? 0 : header.length();
	}

	void bind(JBuffer buffer, int at) {
		this.packet = buffer;
		this.offset = at;
	}

	public int getHeaderOffset() {
		return offset;
	}

	public int getHeaderLength() {
		return length;
	}

	public int getUByte(int index) {
		return packet.getUByte(offset + index);
	}

	public int getUShort(int index) {
		return packet.getUShort(offset + index);
	}

	public long getUInt(int index) {
		return packet.getUInt(offset + index);
	}

	public byte[] getByteArray(int index, int size) {
		return packet.getByteArray(offset + index, size);
	}

	public void setUByte(int index, int value) {
		packet.setUByte(offset + index, value);
	}

	public void setUShort(int index, int value) {
		packet.setUShort(offset + index, value);
	}

	public void setUInt(int index, long value) {
		packet.setUInt(offset + index, value);
	}

	public void setByteArray(int index, byte[] bytes) {
		packet.setByteArray(offset + index, bytes);
	}
}
