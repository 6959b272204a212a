package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.model.Address;

import org.jnetpcap.Pcap;
import org.jnetpcap.PcapHeader;
import org.jnetpcap.nio.JBuffer;

/**
 * Helper class of {@link ArpController} simultaneously listens for packets and collects replies 
 * until all expected devices reply or timeout passes.
 */
public class ArpAddressGetter implements Runnable {

	// constants
	
    private static final int OPER_OFFSET = 20;
    /**
     * Offsets count from the start of an untagged Ethernet frame: 14 header bytes plus the ARP
     * field offset. For example, sender MAC is at 14 + 8 = 22 and sender IP at 14 + 14 = 28.
     */
    private static final int SRC_MAC_OFFSET = 22;
    private static final int SRC_IP_OFFSET = 28;
    /**
     * 14-byte Ethernet header plus 28-byte IPv4 ARP body.
     */
    private static final int ARP_PACKET_SIZE = 42;
    /**
     * EtherType position. An 802.1Q tag placed here pushes every later field 4 bytes further.
     */
    private static final int ETHTYPE_OFFSET = 12;
	
	// fields
	
	private Pcap pcap;
	private ArpSearchResult result = new ArpSearchResult();
	private long timeout;
	private IAddressRange expectedAddresses;
    private final Thread senderThread;
    private volatile boolean stopFlag = false;

    /**
	 * Create an object 
	 * 
	 * @param newPcap properly initialized pcap driver wrapper, which has valid
	 * 			ARP filter set and is open
	 * @param addressRange range of IP addresses we wait for
	 * @param timeout maximum waiting time
     * @param sender sending thread
     */
	ArpAddressGetter(Pcap newPcap, IAddressRange addressRange, 
	        long timeout, Thread sender) {
		this.pcap = newPcap;
		this.expectedAddresses = addressRange;
		this.timeout = timeout;
        this.senderThread = sender;
	}

	/**
	 * Get result after work is finished.
	 * @return mapping of MAC addresses from found devices to their IP addresses
	 */
	public ArpSearchResult getResult() {
		return result;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		int itemsFound = 0;
        boolean stillSending = true;
		// create packet and a buffer for the packet
		PcapHeader recHeader = new PcapHeader();
		JBuffer recBuffer = new JBuffer(ARP_PACKET_SIZE * 2);
		
		// Listen to the wire and get all new IP addresses you find.
		// Listen until you get all of them or until timeout finishes

		long timeBegin = System.currentTimeMillis();
		
		// The timeout does not run while the sender thread is alive. The loop also ends once every
		// expected address is found, and never runs for an empty range.
		while ((stillSending || System.currentTimeMillis() - timeBegin < timeout) && 
				itemsFound < expectedAddresses.size()) {

		    // after the sending is ended we close for timeOut
		    if (stillSending && !senderThread.isAlive()) {
                // When sending ends the clock restarts, so the timeout is a grace period after the
                // last request.
                stillSending = false;
		        timeBegin = System.currentTimeMillis();
		    }
		    
			// Each wait is bounded by the 100 ms read timeout passed to openLive, so the stop and
			// time conditions are rechecked at least that often.
			final int received = pcap.nextEx(recHeader, recBuffer);
            
            // Without a new frame the buffer still holds the last one, which is not read again.
            if (Pcap.NEXT_EX_OK == received && isArpReply(recBuffer)) {
    
                Address foundIpAddr = getAddressFromBuffer(recBuffer, Address.AddressType.IP4);
                
    			// check if we found some of our addresses
    			for (Address addr: expectedAddresses) {
    	
    				// The loop goes on over the whole range, so a repeated address is matched
    				// again and caught by the check below.
    				if (foundIpAddr.equals(addr)) {
                        // some IP addresses may be repeated, so we are looking if we 
                        // already found it
    				    
    				    boolean wasFoundBefore = false;
    	                // Each IP enters the result once, whether it is repeated in the range or
    	                // replies more than once, so itemsFound counts distinct devices.
    	                for (ArpDevice dev: result.getDevices()) {
    	                    if (addr.equals(dev.getIp())) {
    	                        wasFoundBefore = true;
    	                        break;
    	                    }
    	                }
    	                
    	                if (! wasFoundBefore) {
        					Address foundMacAddr = 
        						getAddressFromBuffer(recBuffer, Address.AddressType.MAC);
        					result.append(new ArpDevice(foundMacAddr, foundIpAddr));
        					itemsFound++;
    	                }
    				}
    			}
            }
			// we may get canceled to stop
			if (stopFlag) break;
		}	
	}

	/**
	 * Use it to stop running thread. You can stop it only if you don't need results from it.
	 * Thread will immediatly return from next possible step. Can be usable if an error occures.
	 */
	public void cancel() {
		// Checked by run() once per loop pass, after the current receive returns.
		stopFlag = true;
	}
	
	/**
	 * To be called when receiver thread finishes to include our own address to result if possible. 
	 */
	public void checkAppendYourself(Address myMac, Address myIp) {
        // Adds the local host's own pair when its IP is in the range and no reply for it was
        // recorded.
        for (Address searchedFor: expectedAddresses) {
            if (myIp.equals(searchedFor)) {
                // check if this address was found
                boolean wasFoundBefore = false;
                for (ArpDevice dev: result.getDevices()) {
                    if (dev.getIp().equals(myIp)) {
                        wasFoundBefore = true;
                        break;
                    }
                }
                // append only if this address wasn't found yet
                if (! wasFoundBefore) {
                    result.append(new ArpDevice(myMac, myIp));
                }
                // Stops at the first match, so a repeated own IP is appended at most once.
                break;
            }
        }
	}
	
	/**
	 * Gets MAC or IP address from buffer and makes it's byte representation into 
	 * {@link Address} object
	 * @param packetBuffer packet buffer
	 * @param addressType type of the address to retrieve
	 * @return MAC or IP address as {@link Address}
	 */
	private Address getAddressFromBuffer(JBuffer packetBuffer, Address.AddressType addressType) {
		
		// 0x8100 marks an 802.1Q tag of 4 bytes, which shifts the ARP body: sender IP moves from
		// 28 to 32.
		int extraOffset;
		
		// if ethertype is VLAN, we have some extra bytes
		if (0x8100 == packetBuffer.getUShort(ETHTYPE_OFFSET)) {
	        extraOffset = 4;
	    } else {
	        extraOffset = 0;
	    }
		
		Address result;
		
		// Every type other than IP4 is read as a 6-byte MAC.
		if (addressType == Address.AddressType.IP4) {
    		result = new Address(Address.AddressType.IP4, 
    			new byte[]{ packetBuffer.getByte(SRC_IP_OFFSET + extraOffset),
    						packetBuffer.getByte(SRC_IP_OFFSET + extraOffset + 1), 
    						packetBuffer.getByte(SRC_IP_OFFSET + extraOffset + 2), 
    						packetBuffer.getByte(SRC_IP_OFFSET + extraOffset + 3)});
    	} else {
    		result = new Address(Address.AddressType.MAC, 
    				new byte[]{ packetBuffer.getByte(SRC_MAC_OFFSET + extraOffset),
    						packetBuffer.getByte(SRC_MAC_OFFSET + extraOffset + 1), 
    						packetBuffer.getByte(SRC_MAC_OFFSET + extraOffset + 2), 
    						packetBuffer.getByte(SRC_MAC_OFFSET + extraOffset + 3),
    						packetBuffer.getByte(SRC_MAC_OFFSET + extraOffset + 4),
    						packetBuffer.getByte(SRC_MAC_OFFSET + extraOffset + 5)});
    	}
		
		return result;
	}
    
	/**
	 * Returns true when packet is ARP reply. False otherwise.
	 * @param packetBuffer ARP packet received
	 * @return true when packet is ARP reply. False otherwise.
	 */
    private boolean isArpReply(JBuffer packetBuffer) {
        // if ethertype is VLAN, we have some extra bytes
        if (0x8100 == packetBuffer.getUShort(ETHTYPE_OFFSET)) {
            // ARP operation if vlan-tagged 
            return packetBuffer.getUByte(OPER_OFFSET + 5) == 2; 
        }
        
        // low byte of the ARP operation field
        return packetBuffer.getUByte(OPER_OFFSET + 1) == 2; 
    }
}
