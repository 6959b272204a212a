/*
 * Stand-in: a small replacement of jNetPcap 1.x's PcapAddr (an address entry of an interface).
 */
package org.jnetpcap;

public class PcapAddr {

	private final PcapSockAddr addr;

	PcapAddr(PcapSockAddr addr) {
		this.addr = addr;
	}

	public PcapSockAddr getAddr() {
		return addr;
	}
}
