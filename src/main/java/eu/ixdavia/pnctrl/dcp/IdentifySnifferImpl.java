package eu.ixdavia.pnctrl.dcp;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.sockets.CaptureHandler;
import eu.ixdavia.pnctrl.sockets.DCP;
import eu.ixdavia.pnctrl.sockets.DCPCaptureHandler;
import eu.ixdavia.pnctrl.sockets.DCPFunction;
import eu.ixdavia.pnctrl.sockets.FrameId;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.NetAction;

import java.util.logging.Logger;

import org.jnetpcap.packet.JPacket;
import org.jnetpcap.protocol.lan.Ethernet;

/**
 * Captures DCP identify requests and responses on one interface in a background thread and keeps
 * them in an {@link InterceptedIdentify}.
 */
public class IdentifySnifferImpl implements IdentifySniffer, CaptureHandler, Runnable {

    /**
     * Read timeout of the pcap connection, in milliseconds.
     */
    private static final int READ_TIMEOUT_MS = 1000;

    private final Logger logger = Application.getLogger(getClass().getPackage().getName());
    private final NetAction network;
    private final InterceptedIdentify intercepted = new InterceptedIdentify();
    /**
     * Header objects are reused for every packet; only the capture thread touches them.
     */
    private final FrameId fid = new FrameId();
    private final DCP dcp = new DCP();
    private final Ethernet eth = new Ethernet();
    private final NameOfStationValue stationNameReader = new NameOfStationValue();
    private final AliasNameValue aliasNameReader = new AliasNameValue();
    private final DeviceIDValue deviceIDReader = new DeviceIDValue();
    private Thread thread;

    public IdentifySnifferImpl(Iface iface) {
        this.network = new NetAction(iface);
    }

    @Override
    public synchronized void start() {
        if (null != thread) {
            return;
        }
        // A connection that cannot be opened is logged by NetAction, and nothing is captured.
        if (!network.start(READ_TIMEOUT_MS, FrameId.ETHTYPE)) {
            return;
        }
        thread = new Thread(this, "IdentifySniffer");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        if (null == thread) {
            return;
        }
        network.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            logger.fine(Messages.getString("identifySnifferImpl0")); //$NON-NLS-1$
        }
        thread = null;
        network.close();
    }

    @Override
    public void reset() {
        intercepted.reset();
    }

    @Override
    public boolean checkForEvent(IdentifySniffEventHandler handler) {
        return intercepted.check(handler);
    }

    /**
     * Captures until stop, with no count or time limit.
     */
    @Override
    public void run() {
        network.capture(0, this, 0, null);
    }

    @Override
    public boolean test(JPacket packet) {
        // hasHeader binds the header objects to the packet, so each read follows its hasHeader.
        if (!packet.hasHeader(fid)) {
            return false;
        }
        final int frameId = fid.frameID();
        final DCPFunction function;
        if (frameId == DCPFunction.IDENTIFY_REQ.getFrameID()) {
            function = DCPFunction.IDENTIFY_REQ;
        } else if (frameId == DCPFunction.IDENTIFY_RES.getFrameID()) {
            function = DCPFunction.IDENTIFY_RES;
        } else {
            return false;
        }
        if (!packet.hasHeader(dcp) || !packet.hasHeader(eth)) {
            return false;
        }
        return dcp.serviceId() == function.getServiceID() && function.match(dcp.serviceType());
    }

    @Override
    public void accept(JPacket packet) {
        // test has just bound fid, dcp and eth to this packet.
        if (fid.frameID() == DCPFunction.IDENTIFY_REQ.getFrameID()) {
            intercepted.incomingRequest(eth.source(), dcp.xId(),
                    toFilter(new DCPCaptureHandler.Captured(packet).getDCPBlocks()));
        } else {
            intercepted.incomingResponse(eth.source(), eth.destination(), dcp.xId());
        }
    }

    /**
     * Turns the filter blocks of an identify request into a Filter. Blocks of other kinds, and
     * blocks that cannot be read, are left out.
     */
    private Filter toFilter(byte[] payload) {
        final Filter filter = new Filter();
        for (ValueBlock block : Blocks.INSTANCE.read(payload, false)) {
            try {
                if (stationNameReader.isSupported(block)) {
                    filter.set(Device.STATIONNAME, stationNameReader.getNameOfStation(block));
                } else if (aliasNameReader.isSupported(block)) {
                    filter.set(Device.ALIASNAME, aliasNameReader.getAliasName(block));
                } else if (deviceIDReader.isSupported(block)) {
                    filter.set(Device.DEVICEID, new DeviceID(deviceIDReader.getDeviceID(block),
                            deviceIDReader.getVendorID(block)));
                }
            } catch (BlockException exc) {
                logger.fine(Messages.getString("identifySnifferImpl1") + exc.getMessage()); //$NON-NLS-1$
            }
        }
        return filter;
    }
}
