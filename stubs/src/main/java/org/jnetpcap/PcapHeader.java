/*
 * Stand-in: a small replacement of jNetPcap 1.x's PcapHeader (capture header of one packet).
 */
package org.jnetpcap;

public class PcapHeader {

	private int caplen;
	private int wirelen;

	public PcapHeader() {
	}

	public PcapHeader(int caplen, int wirelen) {
		this.caplen = caplen;
		this.wirelen = wirelen;
	}

	void set(int caplen, int wirelen) {
		this.caplen = caplen;
		this.wirelen = wirelen;
	}

	/** Bytes captured. */
	public int caplen() {
		return caplen;
	}

	/** Bytes on the wire. */
	public int wirelen() {
		return wirelen;
	}
}
