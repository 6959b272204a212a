/*
 * Stand-in: a small replacement of jNetPcap 1.x's JPacketHandler, called by Pcap.dispatch.
 */
package org.jnetpcap.packet;

public interface JPacketHandler<T> {

	void nextPacket(JPacket packet, T user);
}
