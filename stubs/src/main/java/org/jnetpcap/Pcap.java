/*
 * Stand-in: a small replacement of jNetPcap 1.x's Pcap, with only the members this project calls,
 * handing the real work to pcap4j (libpcap through JNA).
 *
 * Live handles open in immediate mode and stay non-blocking inside: on this libpcap a read timeout
 * never fires while no packets arrive, and without immediate mode packets are held until it does.
 * So dispatch and nextEx poll about every millisecond until the open timeout passes (0 waits for a
 * packet); after setNonBlock(1) they make one attempt only.
 */
package org.jnetpcap;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.jnetpcap.nio.JBuffer;
import org.jnetpcap.packet.JMemoryPacket;
import org.jnetpcap.packet.JPacketHandler;
import org.jnetpcap.packet.JRegistry;
import org.pcap4j.core.BpfProgram.BpfCompileMode;
import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.PcapNetworkInterface.PromiscuousMode;
import org.pcap4j.core.Pcaps;

public class Pcap {

	public static final int OK = 0;
	public static final int MODE_PROMISCUOUS = 1;

	public static final int NEXT_EX_OK = 1;
	private static final int NEXT_EX_TIMEOUT = 0;
	private static final int NEXT_EX_EOF = -2;

	private final PcapHandle handle;
	private final boolean offline;
	private final int timeout;
	private volatile boolean oneAttempt;
	private volatile String error = "";

	private Pcap(PcapHandle handle, boolean offline, int timeout) {
		this.handle = handle;
		this.offline = offline;
		this.timeout = timeout;
	}

	public static int findAllDevs(List<PcapIf> alldevs, StringBuilder errbuf) {
		try {
			for (PcapNetworkInterface nif : Pcaps.findAllDevs()) {
				alldevs.add(new PcapIf(nif));
			}
			return OK;
		} catch (PcapNativeException exc) {
			errbuf.append(exc.getMessage());
			return -1;
		}
	}

	public static Pcap openLive(String device, int snaplen, int flags, int timeout,
			StringBuilder errbuf) {
		try {
			final PcapHandle handle = new PcapHandle.Builder(device)
					.snaplen(snaplen)
					.promiscuousMode((flags & MODE_PROMISCUOUS) != 0
							? PromiscuousMode.PROMISCUOUS : PromiscuousMode.NONPROMISCUOUS)
					.timeoutMillis(timeout)
					.immediateMode(true)
					.build();
			handle.setBlockingMode(PcapHandle.BlockingMode.NONBLOCKING);
			return new Pcap(handle, false, timeout);
		} catch (PcapNativeException | NotOpenException exc) {
			errbuf.append(exc.getMessage());
			return null;
		}
	}

	public static Pcap openOffline(String fname, StringBuilder errbuf) {
		try {
			return new Pcap(Pcaps.openOffline(fname), true, 0);
		} catch (PcapNativeException exc) {
			errbuf.append(exc.getMessage());
			return null;
		}
	}

	public void close() {
		handle.close();
	}

	public String getErr() {
		return error;
	}

	public int compile(PcapBpfProgram program, String str, int optimize, int netmask) {
		try {
			program.program = handle.compileFilter(str, optimize != 0
					? BpfCompileMode.OPTIMIZE : BpfCompileMode.NONOPTIMIZE, toAddress(netmask));
			return OK;
		} catch (PcapNativeException | NotOpenException | UnknownHostException exc) {
			error = exc.getMessage();
			return -1;
		}
	}

	public int setFilter(PcapBpfProgram program) {
		try {
			handle.setFilter(program.program);
			return OK;
		} catch (PcapNativeException | NotOpenException exc) {
			error = exc.getMessage();
			return -1;
		}
	}

	public int sendPacket(byte[] buf) {
		try {
			handle.sendPacket(buf);
			return OK;
		} catch (PcapNativeException | NotOpenException exc) {
			error = exc.getMessage();
			return -1;
		}
	}

	public int sendPacket(JBuffer buf) {
		return sendPacket(buf.getByteArray(0, buf.size()));
	}

	public int setNonBlock(int nonBlock, StringBuilder errbuf) {
		oneAttempt = nonBlock != 0;
		return OK;
	}

	/** Hands up to cnt packets (all that are waiting when cnt is 0 or less) to the handler. */
	public <T> int dispatch(int cnt, JPacketHandler<T> handler, T user) {
		int count = 0;
		for (byte[] bytes = next(true); bytes != null; bytes = next(false)) {
			final JMemoryPacket packet = new JMemoryPacket(bytes);
			packet.scan(JRegistry.ETHERNET_ID);
			handler.nextPacket(packet, user);
			if (++count == cnt) {
				break;
			}
		}
		return count;
	}

	/** Copies the next packet into the buffer: 1 when read, 0 on timeout, -2 at the file's end. */
	public int nextEx(PcapHeader header, JBuffer buffer) {
		final byte[] bytes = next(true);
		if (bytes == null) {
			return offline ? NEXT_EX_EOF : NEXT_EX_TIMEOUT;
		}
		header.set(bytes.length);
		buffer.peer(bytes);
		return NEXT_EX_OK;
	}

	private byte[] next(boolean wait) {
		final long start = System.nanoTime();
		while (true) {
			final byte[] bytes;
			try {
				bytes = handle.getNextRawPacket();
			} catch (NotOpenException exc) {
				error = exc.getMessage();
				return null;
			}
			if (bytes != null || offline || oneAttempt || !wait || (timeout > 0
					&& System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(timeout))) {
				return bytes;
			}
			try {
				TimeUnit.MILLISECONDS.sleep(1);
			} catch (InterruptedException exc) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
	}

	private static Inet4Address toAddress(int value) throws UnknownHostException {
		return (Inet4Address) InetAddress.getByAddress(new byte[] {(byte) (value >> 24),
				(byte) (value >> 16), (byte) (value >> 8), (byte) value});
	}
}
