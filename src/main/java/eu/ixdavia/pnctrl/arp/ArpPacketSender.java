package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Progress;

import org.jnetpcap.Pcap;
import org.jnetpcap.packet.JMemoryPacket;

/**
 * Helper class of {@link ArpController} sends ARP request packets at least one time to every address 
 * in {@link eu.ixdavia.pnctrl.arp.IAddressRange} with interval defined by {@link eu.ixdavia.pnctrl.app.Preferences}
 */
public class ArpPacketSender implements Runnable {

	// constants
	
	private static final int DEST_IP_OFFSET = 38;
	/**
	 * Progress is published once more than 150 ms of sleep has built up. With a 50 ms interval
	 * that is every fourth packet (200 > 150).
	 */
	private static final int PROGRESS_UPDATE_INTERVAL = 150;
	
    // fields
	
	private Pcap pcap;
	private IAddressRange range;
	private volatile boolean stopFlag = false;
	private final JMemoryPacket packet;
	private final int timeoutMs;

	
	/**
	 * Create packet sender.
	 * 
	 * @param newPcap pcap driver
	 * @param range range of IP addresses to send the packets to
	 * @param packet ARP packet to send
	 * @param timeoutMs total scan timeout in milliseconds
	 */
	public ArpPacketSender(Pcap newPcap, IAddressRange range, 
			JMemoryPacket packet, int timeoutMs) {
		this.packet = packet;
		this.range = range;
		this.pcap = newPcap;
		this.timeoutMs = timeoutMs;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		int sleepMs = Preferences.INSTANCE_SCOPE.get(Preferences.P_ARP_INTERVAL).intValue();
		int tries = Preferences.INSTANCE_SCOPE.get(Preferences.P_ARP_TRIES).intValue();
		// Estimated run time. For example, 3 tries × 4 addresses × 100 ms + 2000 = 3200 ms.
		int timeLeft = tries * range.size() * sleepMs + timeoutMs;
		int timePassed = 0;
		int packetsSent = 0;
		
        Progress.publish("Identify", new Progress(
                Messages.getString("ArpPacketSender.1"), -1, timeLeft / 1000));

		// Each pass sends one request to every address in the range, so each address receives
		// `tries` requests.
		for (int i = 0; i < tries; i++) {	
			for (Address address : range) {
				// The same packet object is reused, and only its target IP bytes change before
				// each send.
				setArpPacketDestIp(packet, address);
			
				pcap.sendPacket(packet);

				packetsSent++;
                try {
                    Thread.sleep(sleepMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            
                timePassed += sleepMs;
                if (timePassed > PROGRESS_UPDATE_INTERVAL) {
                    // For example, 3200 − 8 × 100 = 2400 ms, published as 2 seconds.
                    int remaining = timeLeft - packetsSent * sleepMs;
                    Progress.publish("Identify", new Progress(
                            Messages.getString("ArpPacketSender.3"), 
                            -1, remaining / 1000));
                    timePassed = 0;
                }
				// Stop is checked after each packet, so up to one further sleep passes before
				// returning.
				if (stopFlag) return;
			}
			
		}
	}

	/**
	 * Use it to stop running thread. You can stop it only if you don't need results from it.
	 * Thread will immediatly return from next possible step. Can be usable if an error occures.
	 */
	public void cancel() {
		stopFlag = true;
	}
	
	/**
	 * Sets destination IP address of ARP packet
	 * @param packet ARP packet
	 * @param destIp destination IP address represented by {@link eu.ixdavia.pnctrl.model.Address} class
	 */
	private void setArpPacketDestIp(JMemoryPacket packet, Address destIp) {
		// Target IP field: 14-byte Ethernet header plus 24 bytes into the ARP body. destIp must be
		// 4 bytes.
		packet.setByteArray(DEST_IP_OFFSET, destIp.getBytes());
	}
}
