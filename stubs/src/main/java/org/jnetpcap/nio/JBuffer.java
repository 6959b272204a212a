/*
 * Stand-in: a small replacement of jNetPcap 1.x's JBuffer, with only the members this project
 * calls. Bytes live in a Java array; numbers are big-endian (network order).
 */
package org.jnetpcap.nio;

public class JBuffer {

	protected byte[] data;

	public JBuffer(int size) {
		this.data = new byte[size];
	}

	/** Replaces the contents with a copy of the given bytes, at most as many as the buffer holds. */
	public void peer(byte[] bytes) {
		java.util.Arrays.fill(this.data, (byte) 0);
		System.arraycopy(bytes, 0, this.data, 0, Math.min(bytes.length, this.data.length));
	}

	public int size() {
		return data.length;
	}

	public byte getByte(int index) {
		return data[index];
	}

	public int getUByte(int index) {
		return data[index] & 0xFF;
	}

	public int getUShort(int index) {
		return (getUByte(index) << 8) | getUByte(index + 1);
	}

	public long getUInt(int index) {
		return ((long) getUShort(index) << 16) | getUShort(index + 2);
	}

	public byte[] getByteArray(int index, int length) {
		return java.util.Arrays.copyOfRange(data, index, index + length);
	}

	public void setByte(int index, byte value) {
		data[index] = value;
	}

	public void setUByte(int index, int value) {
		data[index] = (byte) value;
	}

	public void setUShort(int index, int value) {
		setUByte(index, value >> 8);
		setUByte(index + 1, value);
	}

	public void setUInt(int index, long value) {
		setUShort(index, (int) (value >> 16));
		setUShort(index + 2, (int) value);
	}

	public void setByteArray(int index, byte[] bytes) {
		System.arraycopy(bytes, 0, data, index, bytes.length);
	}
}
