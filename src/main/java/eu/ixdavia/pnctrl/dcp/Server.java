package eu.ixdavia.pnctrl.dcp;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.sockets.DCPCaptureHandler;
import eu.ixdavia.pnctrl.sockets.DCPFunction;
import eu.ixdavia.pnctrl.sockets.FrameId;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.NetAction;
import eu.ixdavia.pnctrl.sockets.Packet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Request launcher for specific packet type. Handles data exchange with
 * network.
 *
 *
 */
public final class Server {
    /** Maximum number of devices (captured responses) */
    private static final int CAPTURE_LIMIT = 1000;
    
    /**
     * The transaction id starts from the low 32 bits of the nano clock, so separate runs are
     * unlikely to share starting ids.
     */
    private long sxid = System.nanoTime() & 0xFFFFFFFFL;
    
    private final Iface iface;
    private final byte[] myAddress;
    private final Logger logger = Application.getLogger(getClass().getPackage().getName());
    /**
     * Used as both the start and the capture time limit for every request.
     */
    private int timeLimitMs = 2;
    private NetAction pending;
    
    public Server(Iface device) {
        iface = device;
        // If no hardware address is available, the failure is only logged and this six-byte array
        // is kept, so the constructor does not fail.
        byte[] hwAdd = new byte[6];
        try {
            hwAdd = iface.getHwAddress();
        } catch (Iface.AddressNotAvailableException exception) {
            logger.severe(Messages.getString("server0") + exception.getMessage());
        }
        myAddress = hwAdd;
    }
    
    public List<DCPResponse> identifyAll(int dcpDelay) {
        Packet packet = DCPPackets.newIdentifyAll(myAddress, sxid, dcpDelay);
        return request(packet, DCPFunction.IDENTIFY_RES, CAPTURE_LIMIT);
    }

    /**
     * Blocks until it receives all responses or the timeout is over.
     *
     * @param dcpDelay
     * @param blocks
     * @return
     */
    public List<DCPResponse> identify(int dcpDelay, Collection<ValueBlock> blocks) {
        Packet packet = DCPPackets.newIdentifyReq(myAddress, sxid, dcpDelay, blocks);
        return request(packet, DCPFunction.IDENTIFY_RES, CAPTURE_LIMIT);
    }

    /**
     * Blocks until it receives all responses or the timeout is over.
     *
     * @param destination
     * @param blocks
     * @return
     */
    public List<DCPResponse> get(byte[] destination, Collection<ImmutableBlock> blocks) {
        Packet packet = DCPPackets.newGetReq(myAddress, destination, sxid, blocks);
        // Unicast, so capture stops after one response.
        return request(packet, DCPFunction.GET_RES, 1);
    }

    /**
     * Blocks until it receives all responses or the timeout is over.
     *
     * @param destination
     * @param blocks
     * @return
     */
    public List<DCPResponse> set(byte[] destination, Collection<ResponseBlock> blocks) {
        Packet packet = DCPPackets.newSetReq(myAddress, destination, sxid, blocks);
        return request(packet, DCPFunction.SET_RES, 1);
    }
    
    public void setTimeout(int limitMs) {
        this.timeLimitMs = limitMs;
    }
    
    public int getTimeout() {
        return timeLimitMs;
    }
    
    public void interruptPendingRequest() {
        // Stops only the most recent request. A finished action stays referenced until the next
        // request replaces it.
        synchronized (this) {
            if (null != pending) {
                pending.stop();
            }
        }
    }
    
    private void nextTransaction() {
        // Masking with ~0L keeps every bit, so each request simply adds one to the id.
        sxid = (sxid + 1) & ~0L;
    }
    
    /**
     * Synchronized call, but interruptible due to taken NetAction.
     *
     * @param packet
     * @param type
     * @param capturedLimit
     * @return
     */
    private List<DCPResponse> request(Packet packet, DCPFunction type, int capturedLimit) {
        NetAction action = new NetAction(iface);
        // The lock guards only the assignment of pending. This lets interruptPendingRequest stop
        // the capture from another thread while this method blocks.
        synchronized (this) {
            pending = action;
        }
        // Built before nextTransaction, so it matches responses carrying this request's id.
        DCPCaptureHandler handler = new DCPCaptureHandler(sxid, type);
        try {
            action.start(timeLimitMs, FrameId.ETHTYPE);
            action.capture(capturedLimit, handler, timeLimitMs, packet.toBytes());
        } finally {
            action.close();
        }
        // Advances even when nothing was captured or the action was stopped, so every request uses
        // a fresh id.
        nextTransaction();
        
        List<DCPCaptureHandler.Captured> captured = handler.getCaptured();
        // Returns an empty list, never null, when no response arrived.
        if (captured.isEmpty()) {
            return Collections.emptyList();
        } else {
            List<DCPResponse> results = new ArrayList<>();
            for (DCPCaptureHandler.Captured cap : captured) {
                results.add(new DCPResponse(cap.getSource(), cap.isResponseSuccess(), cap.getDCPBlocks()));
            }
            return results;
        }
    }
    
}
