/*
 * Decodes and writes the ten-byte DCP header that follows a frame id: one-byte service id and
 * service type, a four-byte transaction id, a two-byte response delay and a two-byte data length.
 * Loading the class registers it with the jNetPcap registry. The bind method makes the decoder
 * attach it only after a frame id in the DCP range. Accessors read the packet buffer and setters
 * write it in place.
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

@org.jnetpcap.packet.annotate.Header(length=10)
public final class DCP extends JHeader {

    static {
        // Registration runs once, on class load; a failure is only logged and class loading still
        // completes.
        try {
            JRegistry.register(DCP.class);
        } catch (RegistryHeaderErrors error) {
            Application.getLogger(DCP.class.getPackage().getName()).
                    severe(Messages.getString("DCP0") + error.getMessage());
        }
    }
    @Bind(to = FrameId.class)
    public static boolean bindToFrameId(JPacket packet, FrameId frameId) {
        int fid = frameId.frameID();
        // Accepts frame ids 0xFEFC through 0xFEFF, the ids used by DCPFunction: 0xFEFE binds,
        // while 0xFEFB and 0xFF00 do not.
        return fid > 0xFEFB && fid < 0xFF00;
    }

    /**
     * Offsets are given in bits, so 8 * n is byte n of the header.
     */
    @Field(offset = 8 * 0, length = 8)
    public int serviceId() {
        return (getUByte(0));
    }

    @FieldSetter
    public void serviceId(int value) {
        setUByte(0, value);
    }
    @Field(offset = 8 * 1, length = 8)
    public int serviceType() {
        return (getUByte(1));
    }

    @FieldSetter
    public void serviceType(int value) {
        setUByte(1, value);
    }

    @Field(offset = 8 * 2, length = 32)
    public long xId() {
        return (getUInt(2));
    }

    @FieldSetter
    public void xId(long value) {
        setUInt(2, value);
    }

    @Field(offset = 8 * 6, length = 16)
    public int responseDelay() {
        return (getUShort(6));
    }

    @FieldSetter
    public void responseDelay(int value) {
        setUShort(6, value);
    }

    @Field(offset = 8 * 8, length = 16)
    public int dcpDataLength() {
        return (getUShort(8));
    }
    @FieldSetter
    public void dcpDataLength(int value) {
        setUShort(8, value);
    }
}
