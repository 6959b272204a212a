/*
 * Stand-in: a small replacement of jNetPcap 1.x's JPacket: packet bytes plus the headers that
 * the last scan found in them.
 */
package org.jnetpcap.packet;

import java.util.ArrayList;
import java.util.List;

import org.jnetpcap.PcapHeader;
import org.jnetpcap.nio.JBuffer;

public abstract class JPacket extends JBuffer {

	private final List<JHeader> headers = new ArrayList<JHeader>();
	private final PcapHeader captureHeader;

	protected JPacket(int size) {
		super(size);
		this.captureHeader = new PcapHeader(size);
	}

	public PcapHeader getCaptureHeader() {
		return captureHeader;
	}

	/**
	 * Decodes the headers again from the start, beginning with the protocol of the given id
	 * (JRegistry.ETHERNET_ID), and returns how many were found.
	 */
	public int scan(int id) {
		headers.clear();
		JHeader header = id == JRegistry.ETHERNET_ID ? JRegistry.newHeader(
				org.jnetpcap.protocol.lan.Ethernet.class) : null;
		int offset = 0;
		while (header != null && offset + header.getHeaderLength() <= size()) {
			header.bind(this, offset);
			headers.add(header);
			offset += header.getHeaderLength();
			header = JRegistry.next(this, header, offset);
		}
		return headers.size();
	}

	/** Binds the given header to this packet when the last scan found one of its kind. */
	public boolean hasHeader(JHeader header) {
		for (JHeader found : headers) {
			if (found.getClass() == header.getClass()) {
				header.bind(this, found.getHeaderOffset());
				return true;
			}
		}
		return false;
	}
}
