/*
 * Stand-in: a small replacement of jNetPcap 1.x's Ethernet header (destination, source, type).
 */
package org.jnetpcap.protocol.lan;

import org.jnetpcap.packet.JHeader;
import org.jnetpcap.packet.annotate.Header;

@Header(length = 14)
public class Ethernet extends JHeader {

	public byte[] destination() {
		return getByteArray(0, 6);
	}

	public void destination(byte[] value) {
		setByteArray(0, value);
	}

	public byte[] source() {
		return getByteArray(6, 6);
	}

	public void source(byte[] value) {
		setByteArray(6, value);
	}

	public int type() {
		return getUShort(12);
	}

	public void type(int value) {
		setUShort(12, value);
	}
}
