/*
 * Stand-in: a small replacement of jNetPcap 1.x's PcapIf (one capture interface), filled from
 * pcap4j's PcapNetworkInterface.
 */
package org.jnetpcap;

import java.io.IOException;
import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.List;

import org.pcap4j.core.PcapAddress;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.util.LinkLayerAddress;

public class PcapIf {

	private final PcapNetworkInterface nif;

	PcapIf(PcapNetworkInterface nif) {
		this.nif = nif;
	}

	public String getName() {
		return nif.getName();
	}

	public String getDescription() {
		return nif.getDescription();
	}

	/** IPv4 addresses come first, as callers take the first entry as the IPv4 address. */
	public List<PcapAddr> getAddresses() {
		final List<PcapAddr> list = new ArrayList<PcapAddr>();
		for (PcapAddress address : nif.getAddresses()) {
			final PcapAddr entry = new PcapAddr(new PcapSockAddr(address.getAddress()));
			if (address.getAddress() instanceof Inet4Address) {
				list.add(countIPv4(list), entry);
			} else {
				list.add(entry);
			}
		}
		return list;
	}

	private static int countIPv4(List<PcapAddr> list) {
		int count = 0;
		while (count < list.size() && list.get(count).getAddr().getData().length == 4) {
			count++;
		}
		return count;
	}

	/** The MAC address; an IOException when the interface has none. */
	public byte[] getHardwareAddress() throws IOException {
		for (LinkLayerAddress address : nif.getLinkLayerAddresses()) {
			return address.getAddress();
		}
		throw new IOException(getName() + " has no hardware address");
	}
}
