/*
 * Stand-in: a small replacement of jNetPcap 1.x's PcapHeader (capture header of one packet).
 */
package org.jnetpcap;

public class PcapHeader {

	private int caplen;

	public PcapHeader() {
	}

	public PcapHeader(int caplen) {
		this.caplen = caplen;
	}

	void set(int caplen) {
		this.caplen = caplen;
	}

	/** Bytes captured. */
	public int caplen() {
		return caplen;
	}
}
