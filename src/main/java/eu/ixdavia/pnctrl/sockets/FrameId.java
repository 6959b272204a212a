/*
 * Decodes and writes the two-byte frame id that follows the Ethernet header, or a VLAN tag, when
 * the ethertype is ETHTYPE. Loading the class registers it with the jNetPcap registry. The two
 * bind methods let the decoder attach it to both plain and tagged frames, and DCP in turn binds to
 * this header.
 */
package eu.ixdavia.pnctrl.sockets;

import eu.ixdavia.pnctrl.app.Application;

import org.jnetpcap.packet.JHeader;
import org.jnetpcap.packet.JPacket;
import org.jnetpcap.packet.JRegistry;
import org.jnetpcap.packet.RegistryHeaderErrors;
import org.jnetpcap.packet.annotate.Bind;
import org.jnetpcap.packet.annotate.Field;
import org.jnetpcap.packet.annotate.FieldSetter;
import org.jnetpcap.protocol.lan.Ethernet;
import org.jnetpcap.protocol.lan.IEEE802dot1q;

@org.jnetpcap.packet.annotate.Header(length=2)
public final class FrameId extends JHeader {

    /**
     * Shared with DCPHeaderBuilder and with the DCP filter in NetAction.
     */
    public static final int ETHTYPE = 0x8892;

    static {
        // A failure is logged at severe level and class loading still completes.
        try {
            JRegistry.register(FrameId.class);
        } catch (RegistryHeaderErrors error) {
            Application.getLogger(FrameId.class.getPackage().getName()).
                severe("Header FrameID could not be registered in Pcap registry: "
                        + error.getMessage());
        }
    }

    @Bind(to = Ethernet.class)
    public static boolean bindToEthernet(JPacket packet, Ethernet eth) {
        return eth.type() == ETHTYPE;
    }

    @Bind(to = IEEE802dot1q.class)
    public static boolean bindToIEEE802dot1q(JPacket packet, IEEE802dot1q vlan) {
        // For tagged frames, the type inside the VLAN tag is checked rather than the outer one.
        return vlan.type() == ETHTYPE;
    }

    @Field(offset = 8 * 0, length = 16)
    public int frameID() {
        return (getUShort(0));
    }

    @FieldSetter
    public void frameID(int value) {
        setUShort(0, value);
    }
}
