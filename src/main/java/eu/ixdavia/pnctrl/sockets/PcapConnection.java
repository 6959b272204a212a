package eu.ixdavia.pnctrl.sockets;

import eu.ixdavia.pnctrl.app.Application;

import java.util.logging.Logger;

import org.jnetpcap.Pcap;

/**
 * Connection class to manage <code>Pcap</code> file imports/creations, bare network connections etc.
 * 
 * 
 */
public final class PcapConnection implements Connection<Pcap> {
	
	private static final int SNAPLEN = 65535;

	private final Pcap pcap;
	private final Logger logger;
	private Status status;
	
	/**
	 * Open this network interface for active connection.
	 * @param iface
	 * @param timeoutMS connection timeout in milliseconds
	 */
	public PcapConnection(PcapIface iface, int timeoutMS) {
		logger = Application.getLogger(getClass().getPackage().getName());
		final StringBuilder errbuf = new StringBuilder();
		// A snapshot length of 65535 keeps whole frames; the 0 turns promiscuous mode off.
		pcap = Pcap.openLive(iface.getName(), SNAPLEN, 0, timeoutMS, errbuf);
		if(null == pcap) {
			logger.severe(Messages.getString("pcapConnection0") + iface.getName() + ":\n" + errbuf); //$NON-NLS-1$ //$NON-NLS-2$
			// The connection object is null in this state.
			status = Status.NOT_OK;
		} else {
			status = Status.OK;
		}
	}
	
	/**
	 * Create an offline connection for the creation/data reading of .pcap files
	 * @param filepath
	 */
	public PcapConnection(String filepath) {
		logger = Application.getLogger(getClass().getPackage().getName());
		final StringBuilder errbuf = new StringBuilder();
		pcap = Pcap.openOffline(filepath, errbuf);
		if(null == pcap) {
			logger.severe(Messages.getString("pcapConnection2") + filepath + ":\n" + errbuf); //$NON-NLS-1$ //$NON-NLS-2$
			status = Status.NOT_OK;
		} else {
			status = Status.OK;
		}
	}
	
	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void close() {
		// Also reached after a failed open, where pcap is null; the status becomes CLOSED either
		// way.
		if (pcap != null) {
			pcap.close();
		}
		status = Connection.Status.CLOSED;
	}

	@Override
	public Pcap getConnectionObject() {
		return pcap;
	}

}
