/*
 * Lists the pcap interfaces, then builds a 42-byte frame in memory and sends it from the second
 * interface. main runs the flow: findAllDevs fills the interface list, and the same StringBuilder
 * collects error text from every step for main to print at the end. play writes an Ethernet header
 * through EthernetHeaderBuilder, adds five payload bytes and sends the frame. playOffline reads a
 * capture file and prints the DCP fields and decoded blocks of each matching frame.
 */
package eu.ixdavia.pnctrl.sockets;

import eu.ixdavia.pnctrl.dcp.Blocks;
import eu.ixdavia.pnctrl.dcp.ValueBlock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jnetpcap.Pcap;
import org.jnetpcap.PcapAddr;
import org.jnetpcap.PcapIf;
import org.jnetpcap.packet.JMemoryPacket;
import org.jnetpcap.packet.JPacket;
import org.jnetpcap.packet.JPacketHandler;

/**
 * Demo that lists the interfaces, then sends a single 42-byte frame.
 */
public class Example {

    public static void main(String[] args) {

        Example tools = new Example();
        List<PcapIf> interfaces = new ArrayList<PcapIf>();
        StringBuilder errors = new StringBuilder();
        int ret = Pcap.findAllDevs(interfaces, errors);
        if (ret == Pcap.OK) {
            tools.listIfaces(interfaces);
            // Index 1 is the second device, so this needs at least two interfaces; with fewer, get
            // throws IndexOutOfBoundsException.
            tools.play(interfaces.get(1), errors);
        } else {
            System.err.println("find all devices failed:");
        }

        // Error text from findAllDevs, openLive and the header step all ends up in this buffer, so
        // it is printed once here.
        if (errors.length() > 0) {
            System.err.println(errors);
        }
    }

    private void listIfaces(List<PcapIf> ifaces) {
        System.out.println("Number of ifaces:" + ifaces.size());
        for (PcapIf iface : ifaces) {
            System.out.println("+++++++++++++++++++++++");
            System.out.println(iface.getName());
            System.out.println(iface.getDescription());
            for (PcapAddr address : iface.getAddresses()) {
                System.out.println(address.getAddr().toString());
            }
            try {
                byte[] mac = iface.getHardwareAddress();
                // Each byte prints as unsigned hex without zero padding, so 0x0e shows as "e" and
                // 0xcf as "cf".
                System.out.printf("%x:%x:%x:%x:%x:%x%n", mac[0], mac[1], 
                        mac[2], mac[3], mac[4], mac[5]);
            } catch (IOException exc) {
                System.out.println("no hwaddr :(");
            }
        }
    }

    private void play(PcapIf device, StringBuilder errors) {
        // make sure the custom headers are registered
        new DCP();
        new FrameId();

        byte[] mac = null;
        try {
            // setSource keeps the array by reference, so the clone keeps the builder's copy apart
            // from the array the interface returned.
            mac = device.getHardwareAddress().clone();
        } catch (IOException exc) {
            exc.printStackTrace();
            return;
        }

        // 42 bytes: a 14-byte Ethernet header plus 28 payload bytes.
        int MAX_PACKET_SIZE = 42;
        System.out.println("!!!mac:" + Arrays.toString(mac));
        JMemoryPacket packet = new JMemoryPacket(MAX_PACKET_SIZE);
        EthernetHeaderBuilder b = new EthernetHeaderBuilder();
        // If setup fails, the error is only recorded, and the packet is still sent with whatever
        // the buffer holds.
        try {
            b.setDestination(new byte[]{1, 2, 3, 4, 5, 6});
            b.setSource(mac);
            b.setType(0x0809);
            // Fills the first 14 bytes of the packet.
            b.getHeader().setup(packet);
        } catch (Header.HeaderSetupException exception) {
            errors.append("header creation failed");
        }
        final Pcap pcap = Pcap.openLive(device.getName(), 0,
                Pcap.MODE_PROMISCUOUS, 0, errors);
        if (pcap == null) {
            errors.append("no pcap\n");
            return;
        }
        // The payload starts at offset 14, right after the Ethernet header.
        packet.setByteArray(14, new byte[]{1, 2, 3, 4, 5});
        // Bytes 14 to 18 hold 1 to 5, and bytes 19 to 41 go out as the buffer already holds them.
        pcap.sendPacket(packet.getByteArray(0, MAX_PACKET_SIZE));


        pcap.close();
    }

    /**
     * Reads up to 4 packets from a capture file and prints each DCP header and its decoded blocks.
     */
    private void playOffline(StringBuilder errors) {
        new FrameId();
        final DCP dcp = new DCP();

        Pcap pcap = Pcap.openOffline(
                "D:\\Projects\\dsntoolNG_req\\profinet-res\\ChangeIPUsingDCP.pcap", 
                errors);
        if (null == pcap) {
            System.out.println(errors);
            return;
        }
        pcap.dispatch(4, new JPacketHandler<String>() {
            @Override
            public void nextPacket(JPacket packet, String o) {
                // hasHeader binds dcp to this frame's DCP header, so the getters below read the
                // current packet. Frames without one are skipped.
                if (packet.hasHeader(dcp)) {
                    System.out.printf("sID(%4x) sType(%4x) xid(%10d) delay(%5d) "
                            + "len(%5d)%n", dcp.serviceId(), dcp.serviceType(),
                            dcp.xId(), dcp.responseDelay(), 
                            dcp.dcpDataLength());
                    // Block data begins right after the DCP header and spans dcpDataLength bytes.
                    byte[] blocks = packet.getByteArray(dcp.getHeaderOffset() 
                            + dcp.getHeaderLength(), dcp.dcpDataLength());
                    List<ValueBlock> rv = Blocks.INSTANCE.read(blocks, true);
                    for (ValueBlock b : rv) {
                        System.out.println(b);
                    }
                }
            }
        }, "");

        pcap.close();
    }
}
