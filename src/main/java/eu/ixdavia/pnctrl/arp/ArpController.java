package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.sockets.EthernetHeaderBuilder;
import eu.ixdavia.pnctrl.sockets.Header;
import eu.ixdavia.pnctrl.sockets.Iface;

import org.jnetpcap.Pcap;
import org.jnetpcap.PcapBpfProgram;
import org.jnetpcap.packet.JMemoryPacket;

/**
 * Class for discovering devices in particular LAN by sending ARP requests 
 * and listening for replies.
 * 
 * Library jNetPcap is used to easily read and write packets.
 */
public class ArpController implements IArpController {
    
    private final Iface networkIface;
    
    // constants
    private static final boolean PRINT_STATUS = false;
    /**
     * The ARP body starts after the 14-byte Ethernet header.
     */
    private static final int PACKET_OFFSET = 14;
    /**
     * 14-byte Ethernet header plus 28-byte ARP body.
     */
    private static final int ARP_PACKET_SIZE = 42;
    
    // fields

	private ArpPacketSender sender;
	private ArpAddressGetter getter;

    
	/**
	 * Creates an ARP controller associated with concrete network interface.
	 * @param iface network interface to work with
	 */
    public ArpController(Iface iface) {
        this.networkIface = iface;
    }

    /**
     * @see eu.ixdavia.pnctrl.arp.IArpController#scan(eu.ixdavia.pnctrl.arp.IAddressRange, int) 
     * {@link eu.ixdavia.pnctrl.arp.IArpController#scan}
     */
    @Override
    public ArpSearchResult scan(IAddressRange range, int timeoutMs) 
            throws Iface.AddressNotAvailableException  {

        Address macAddress;
        Address ipAddress;
        
        try {
            macAddress = new Address(Address.AddressType.MAC, networkIface.getHwAddress());
            ipAddress = new Address(Address.AddressType.IP4, networkIface.getNetworkAddress());
            
        } catch (Iface.AddressNotAvailableException exc) {
            throw new Iface.AddressNotAvailableException("Cannot get Mac or IP address");
        }
        
        JMemoryPacket packet = buildArpPacket(macAddress, ipAddress); 

		StringBuilder errors = new StringBuilder();
		
		// 64 KiB snapshot length, so whole frames are captured.
		final int snaplen = 64 * 1024;
		
		// The 100 ms read timeout bounds each nextEx wait in ArpAddressGetter.
		Pcap pcap = Pcap.openLive(networkIface.getName(), snaplen, 
				Pcap.MODE_PROMISCUOUS, 100, errors);
		if (pcap == null) {
			throw new Iface.AddressNotAvailableException(errors.toString());
		}
		
        // Only ARP frames, tagged or not, reach the receiver loop.
        setArpFilter(pcap);

        final ArpPacketSender arpSender = new ArpPacketSender(pcap, range, packet, timeoutMs);
        final Thread tSender = new Thread(arpSender);
        // The getter gets the sender thread so its timeout is measured from the end of sending.
        // Both threads share one pcap handle.
        final ArpAddressGetter arpGetter = new ArpAddressGetter(pcap, range, timeoutMs, tSender);
        final Thread tGetter = new Thread(arpGetter);

        // Kept so cancel() from another thread can reach the running workers.
        this.sender = arpSender;
        this.getter = arpGetter;
        
        tSender.start();
        tGetter.start();
		
        try {
            // Both threads are joined before the handle is closed, so neither uses it afterwards.
            tSender.join();
            tGetter.join();
        } catch (Exception exc) {
            System.out.println("Cannot send packets");
        }
        
		// close pcap
		pcap.close();

		// check if we are included
		arpGetter.checkAppendYourself(macAddress, ipAddress);
		
        return arpGetter.getResult();
    }
    
    
	/**
	 * Cancels scan. To be called from different thread while running scan() method. 
	 */
    public void cancel() {
    	// Before the first scan these are null and cancel does nothing.
    	if (sender != null) {
            sender.cancel();
    	}
    	
    	if (getter != null) {
            getter.cancel();
    	}
    }
    
    
	/**
	 * Sets ARP filter, so we only catch packets we are need. Works well with VLAN.
	 * 
	 * @return 0 when everything is fine otherwise -1
	 */
	private int setArpFilter(Pcap pcap) {
		PcapBpfProgram program = new PcapBpfProgram();
		// ether[16:2] is the EtherType that follows a 4-byte VLAN tag at offset 12.
		String expression = "arp or (vlan and ether[16:2] == 0x0806)";
		int optimize = 0; // false
		int netmask = 0xFFFFFF00;

		if (pcap.compile(program, expression, optimize, netmask) != Pcap.OK) {
			return -1;
		}

		if (pcap.setFilter(program) != Pcap.OK) {
			return -1;
		}

		return 0;
	}
    
   private JMemoryPacket buildArpPacket(Address srcMacAddress, Address srcIpAddress) {
        
        JMemoryPacket result = new JMemoryPacket(ARP_PACKET_SIZE);
        
        EthernetHeaderBuilder headerBuilder = new EthernetHeaderBuilder();
        
        // set different mac addresses
        
        try {
            // Broadcast destination so every host on the segment receives the request.
            headerBuilder.setDestination(new byte[]{(byte) 0xff, (byte) 0xff, (byte) 0xff, (byte) 0xff, 
                                    (byte) 0xff, (byte) 0xff});
            headerBuilder.setSource(srcMacAddress.getBytes());
            headerBuilder.setType(0x0806);
            headerBuilder.getHeader().setup(result);
        } catch (Header.HeaderSetupException exc) {
            // JNetPcap library doesn't throw, we do
            throw new RuntimeException();
        }
        
        
        // Body fields are hardware type 1 (Ethernet), protocol 0x0800 (IPv4), lengths 6 and 4, and
        // operation 1 (request). Then come sender MAC, sender IP and a zero target MAC. The target
        // IP is written per address by ArpPacketSender at 14 + 24 = 38. This needs sha of 6 bytes
        // and spa of 4 bytes.
        byte[] sha = srcMacAddress.getBytes();
        byte[] spa = srcIpAddress.getBytes();
        
        // This array is exactly the one we need in packet, don't try to change it
        byte[] data2Send = new byte[] {      0, 1,       8, 0,   6, 4,     0, 1,        
                                        sha[0], sha[1], sha[2], sha[3], sha[4], sha[5],         
                                        spa[0], spa[1], spa[2], spa[3],    
                                        
                                         0, 0, 0, 0, 0, 0};
        result.setByteArray(PACKET_OFFSET, data2Send);
        return result;
    }
}
