/*
 * Stand-in: a small replacement of jNetPcap 1.x's PcapSockAddr (one socket address of an
 * interface).
 */
package org.jnetpcap;

import java.net.InetAddress;

public class PcapSockAddr {

	private final InetAddress address;

	PcapSockAddr(InetAddress address) {
		this.address = address;
	}

	/** The raw address bytes: 4 for IPv4, 16 for IPv6. */
	public byte[] getData() {
		return address.getAddress();
	}

	@Override
	public String toString() {
		return address.getHostAddress();
	}
}
