/*
 * Selects the DCP frames that belong to one exchange and keeps, for each accepted frame, its
 * sender address, a success flag and the DCP payload. test checks the frame id, transaction id,
 * service id and service type against the configured function, in that order. accept then decodes
 * the frame into a Captured record and appends it to the list that getCaptured exposes.
 */
package eu.ixdavia.pnctrl.sockets;

import java.util.ArrayList;
import java.util.List;

import org.jnetpcap.packet.JPacket;
import org.jnetpcap.protocol.lan.Ethernet;

public final class DCPCaptureHandler implements CaptureHandler {

    private final long xid;
    /**
     * Reused header views: hasHeader binds them to the current packet before their fields are
     * read.
     */
    private final FrameId fid = new FrameId();
    private final DCP dcp = new DCP();
    private final DCPFunction function;
    private final List<Captured> captured = new ArrayList<>();

    public DCPCaptureHandler(long xid, DCPFunction function) {
        this.xid = xid;
        this.function = function;
    }

    @Override
    public boolean test(JPacket packet) {
        // Each hasHeader call must come before the reads of that header, so these checks cannot be
        // freely reordered.
        if (!packet.hasHeader(fid)) {
            return false;
        }
        if (fid.frameID() != function.getFrameID()) {
            return false;
        }
        if (!packet.hasHeader(dcp)) {
            return false;
        }
        // Replies are paired with a request by transaction id, so frames from other exchanges are
        // dropped.
        if (dcp.xId() != this.xid) {
            return false;
        }
        if (dcp.serviceId() != this.function.getServiceID()) {
            return false;
        }
        // Rejects, for example, a request of type 0 while a response function is expected; see
        // DCPFunction.match.
        if (!this.function.match(dcp.serviceType())) {
            return false;
        }
        return true;
    }

    @Override
    public void accept(JPacket packet) {
        captured.add(new Captured(packet));
    }

    public List<Captured> getCaptured() {
        // Returns the live list, so it keeps growing as later packets are accepted.
        return captured;
    }

    public static class Captured {

        private final byte[] hwAddress;
        private final boolean success;
        private final byte[] value;

        public Captured(JPacket packet) {
            Ethernet eth = new Ethernet();
            if (packet.hasHeader(eth)) {
                this.hwAddress = eth.source();
            } else {
                // A packet without an Ethernet header gets six zero bytes as its source.
                this.hwAddress = new byte[6];
            }
            DCP dcp = new DCP();
            if (packet.hasHeader(dcp)) {
                // The payload starts after the DCP header and is clipped to the captured bytes.
                // With the header at offset 16, offset is 26; with caplen 60 and dcpDataLength 40,
                // len is min(34, 40) = 34.
                int offset = dcp.getHeaderOffset() + dcp.getHeaderLength();
                int maxlen = packet.getCaptureHeader().caplen() - offset;
                int len = maxlen < dcp.dcpDataLength() ? maxlen : dcp.dcpDataLength();
                // Only service type 1 counts as success; type 5 replies are still kept but flagged
                // false.
                this.success = dcp.serviceType() == 1;
                this.value = packet.getByteArray(offset, len);
            } else {
                this.success = false;
                this.value = new byte[0];
            }
        }

        public byte[] getSource() {
            return hwAddress;
        }

        public boolean isResponseSuccess() {
            return success;
        }

        public byte[] getDCPBlocks() {
            return value;
        }
    }
}
