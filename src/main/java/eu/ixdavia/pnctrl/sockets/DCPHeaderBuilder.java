/*
 * Builds a Header that writes an Ethernet header, a two-byte frame id and a DCP header into a
 * packet buffer. Fluent setters collect the DCP fields. getHeader fills in defaults, forces the
 * ethertype and freezes the values into an immutable DCPHeader, which wraps the Ethernet header
 * from the parent builder. Its setup writes each layer and rescans the packet so that the next
 * custom header can be decoded. That step depends on FrameId and DCP being registered first.
 */
package eu.ixdavia.pnctrl.sockets;

import eu.ixdavia.pnctrl.app.Application;

import java.util.logging.Logger;

import org.jnetpcap.packet.JPacket;

public class DCPHeaderBuilder extends EthernetHeaderBuilder {

    public enum ServiceType {
        REQUEST(0), RESPONSE_OK(1), RESPONSE_NOT_OK(5);

        private final int value;

        private ServiceType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    };

    /**
     * Six-byte address constant that passes setDestination's length check.
     */
    public static final byte[] MC_DCP = { 0x01, 0x0e, (byte) 0xcf, 
        0x00, 0x00, 0x00 };
    /**
     * Same value as FrameId.ETHTYPE, so FrameId binds after the Ethernet header that this builder
     * writes.
     */
    private static final int ETHTYPE = 0x8892;
    /** max DCP data length */
    private static final int MAXLEN = 1432;
    private final Logger logger
            = Application.getLogger(getClass().getPackage().getName());

    private DCPFunction service;
    private ServiceType serviceType;
    private long xid;
    private int delay;
    private int length;

    static {
        // make sure the custom headers are registered
        new FrameId();
        // Instantiating both classes runs their static blocks, so registration is done before any
        // packet is scanned.
        new DCP();
    }

    public DCPHeaderBuilder setService(DCPFunction value) {
        this.service = value;
        return this;
    }

    public DCPHeaderBuilder setServiceType(ServiceType value) {
        this.serviceType = value;
        return this;
    }
    
    /**
     * Written as an unsigned 32-bit value; DCPCaptureHandler matches replies against it.
     */
    public DCPHeaderBuilder setXid(long value) {
        this.xid = value;
        return this;
    }
    
    public DCPHeaderBuilder setDelay(int value) {
        if (value < 0 && value > 0xFFFF) {
            throw new IllegalArgumentException(
                    Messages.getString("dcpHeaderB0"));
        }
        this.delay = value;
        return this;
    }
    
    public DCPHeaderBuilder setDCPLength(int value) {
        if (value < 0 && value > MAXLEN) {
            throw new IllegalArgumentException(
                    Messages.getString("dcpHeaderB1"));
        }
        this.length = value;
        return this;
    }

    @Override
    public Header getHeader() {
        // Defaults are applied first, so service is never null when its ids are read below.
        checkArgs();
        // The service type is written as set, whatever the chosen DCPFunction's request flag says.
        return new DCPHeader(super.getHeader(), this.service.getFrameID(), 
                this.service.getServiceID(), this.serviceType.getValue(), 
                this.xid, this.delay, this.length);
    }
    
    private void checkArgs() {
        // Overrides any type given through setType, because the frame id header binds only to this
        // ethertype.
        setType(ETHTYPE);
        if (null == this.serviceType) {
            this.logger.warning(Messages.getString("dcpHeaderB2")
                    + Messages.getString("dcpHeaderB3"));
            // Missing values fall back, with a warning, to REQUEST and GET_REQ, and are stored, so
            // a later call does not warn again.
            this.serviceType = ServiceType.REQUEST;
        }
        if (null == this.service) {
            this.logger.warning(Messages.getString("dcpHeaderB4")
                    + Messages.getString("dcpHeaderB5"));
            this.service = DCPFunction.GET_REQ;
        }
    }
    
    private static class DCPHeader implements Header {

        private static final int LEN = 10;
        private final Header parent;
        private final int frameId;
        private final int serviceId;
        private final int serviceType;
        private final long xid;
        private final int delay;
        private final int length;

        public DCPHeader(Header ethHeader, int fid, int sId, int serviceType, long xid, 
                int delay, int len) {
            this.parent = ethHeader;
            this.frameId = fid;
            this.serviceId = sId;
            this.serviceType = serviceType;
            this.xid = xid;
            this.delay = delay;
            this.length = len;
        }

        @Override
        public void setup(JPacket packet) {
            parent.setup(packet);
            FrameId fid = new FrameId();
            // Rescans after the Ethernet type has been written, so the decoder can now find the
            // FrameId header.
            packet.scan(1);
            if (!packet.hasHeader(fid)) {
                throw new HeaderSetupException(
                        Messages.getString("dcpHeaderB6"));
            }
            // The frame id must be written before the next rescan: DCP binds only to ids 0xFEFC to
            // 0xFEFF, so any other id makes hasHeader fail and setup throw.
            fid.frameID(this.frameId);
            DCP dcp = new DCP();
            packet.scan(1);
            if (!packet.hasHeader(dcp)) {
                throw new HeaderSetupException(
                        Messages.getString("dcpHeaderB7"));
            }
            dcp.serviceId(this.serviceId);
            dcp.serviceType(this.serviceType);
            dcp.xId(this.xid);
            dcp.responseDelay(this.delay);
            dcp.dcpDataLength(this.length);
        }
        
        /**
         * An untagged frame gives 14 + 2 + 10 = 26 bytes.
         */
        @Override
        public int getLength() {
            // ethernet header + 2 bytes frame id + DCP header
            return parent.getLength() + 2 + LEN;
        }
    }
}
