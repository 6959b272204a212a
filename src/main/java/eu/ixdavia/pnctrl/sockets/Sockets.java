package eu.ixdavia.pnctrl.sockets;

import eu.ixdavia.pnctrl.app.Application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jnetpcap.Pcap;
import org.jnetpcap.PcapIf;

/**
 * Class for system-wide socket/network management.
 * 
 * 
 */
public final class Sockets {

	private final Logger logger;
	
	public final static Sockets INSTANCE = new Sockets();
	
	public List<Iface> getInterfaces() {
		final List<PcapIf> ifaces = new ArrayList<PcapIf>();
		final StringBuilder errors = new StringBuilder();
		// A lookup failure is only logged; whatever devices were found are still returned.
		if (Pcap.findAllDevs(ifaces, errors) != Pcap.OK) {
			logger.log(Level.SEVERE, errors.toString());
		}
		if (ifaces.isEmpty()) {
			// No interfaces gives an empty list, never null.
			return Collections.emptyList();
		}
		
		final List<Iface> ret = new ArrayList<Iface>();
		for(PcapIf device : ifaces) {
			ret.add(new PcapIface(device));
		}
		return ret;
	}
	
	//-//-//-//-// PRIVATE METHODS //-//-//-//-//

	private Sockets() {
		logger = Application.getLogger(getClass().getPackage().getName());
	}

}
