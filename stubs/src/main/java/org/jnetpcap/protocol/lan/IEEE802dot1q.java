/*
 * Stand-in: a small replacement of jNetPcap 1.x's IEEE802dot1q (VLAN tag) header: two bytes of
 * tag control, then the type of what follows. It follows Ethernet frames of type 0x8100.
 */
package org.jnetpcap.protocol.lan;

import org.jnetpcap.packet.JHeader;
import org.jnetpcap.packet.JPacket;
import org.jnetpcap.packet.annotate.Bind;
import org.jnetpcap.packet.annotate.Header;

@Header(length = 4)
public class IEEE802dot1q extends JHeader {

	private static final int ETHTYPE = 0x8100;

	@Bind(to = Ethernet.class)
	public static boolean bindToEthernet(JPacket packet, Ethernet eth) {
		return eth.type() == ETHTYPE;
	}

	public int type() {
		return getUShort(2);
	}
}
