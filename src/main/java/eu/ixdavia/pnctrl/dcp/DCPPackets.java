package eu.ixdavia.pnctrl.dcp;

import eu.ixdavia.pnctrl.sockets.DCPFunction;
import eu.ixdavia.pnctrl.sockets.DCPHeaderBuilder;
import eu.ixdavia.pnctrl.sockets.Header;
import eu.ixdavia.pnctrl.sockets.Packet;

import java.util.Collection;

/**
 * Factory methods forming new request packets of the DCP protocol.
 */
public final class DCPPackets {

    /**
     * Creates an Identify request that only carries the all selector block. Only suitable for
     * broadcasts.
     * 
     * @param senderAddr
     * @param xid
     * @param delay
     * @return
     */
    public static Packet newIdentifyAll(byte[] senderAddr, long xid, int delay) {
        DCPPacketBuilder builder = new DCPPacketBuilder();
        // The shared AllSelectorBlock instance is reused for every call; its option and suboption
        // cannot change after construction.
        builder.append(AllSelectorBlock.INSTANCE);
        // The length is read after appending, so the header matches the blocks already in the
        // builder; the destination is the DCP multicast address.
        Header header = new DCPHeaderBuilder().setService(DCPFunction.IDENTIFY_REQ)
                .setServiceType(DCPHeaderBuilder.ServiceType.REQUEST).setXid(xid).setDelay(delay)
                .setDCPLength(builder.getPayloadLengthSoFar()).setDestination(DCPHeaderBuilder.MC_DCP)
                .setSource(senderAddr).getHeader();
        builder.setHeader(header);
        return builder.build();
    }

    public static Packet newIdentifyReq(byte[] senderAddr, long xid, int delay, Collection<ValueBlock> filter) {
        DCPPacketBuilder builder = new DCPPacketBuilder();
        // Every filter block must be appended before the length is read in the next step; an empty
        // filter gives DCP length 0.
        for (ValueBlock block : filter) {
            builder.append(block);
        }
        int length = builder.getPayloadLengthSoFar();
        Header header = new DCPHeaderBuilder().setService(DCPFunction.IDENTIFY_REQ)
                .setServiceType(DCPHeaderBuilder.ServiceType.REQUEST).setXid(xid).setDelay(delay).setDCPLength(length)
                .setDestination(DCPHeaderBuilder.MC_DCP).setSource(senderAddr).getHeader();
        builder.setHeader(header);
        return builder.build();
    }

    /**
     * Creates a get request packet for a single device, requesting the values of the given blocks.
     * 
     * @param sender
     * @param destination
     * @param xid
     * @param request
     * @return
     */
    public static Packet newGetReq(byte[] sender, byte[] destination, long xid, Collection<ImmutableBlock> request) {
        DCPPacketBuilder builder = new DCPPacketBuilder();
        for (ImmutableBlock block : request) {
            builder.append(block);
        }
        int length = builder.getPayloadLengthSoFar();
        // Get requests go to one device, with the delay fixed at 0.
        Header header = new DCPHeaderBuilder().setService(DCPFunction.GET_REQ)
                .setServiceType(DCPHeaderBuilder.ServiceType.REQUEST).setXid(xid).setDelay(0).setDCPLength(length)
                .setDestination(destination).setSource(sender).getHeader();
        return builder.setHeader(header).build();
    }

    /**
     * Creates a packet that sets data form a list of value blocks.
     * 
     * @param sender
     *            the sender ethernet address
     * @param destination
     *            the destination ethernet address.
     * @param xid
     *            the "exchange" id
     * @param request
     *            a collection of response blocks that will be sent to {@code destination}
     * @return
     */
    public static Packet newSetReq(byte[] sender, byte[] destination, long xid, Collection<ResponseBlock> request) {
        DCPPacketBuilder builder = new DCPPacketBuilder();
        // These are ResponseBlocks, such as those made by AbstractValue.newResponseBlock.
        for (ResponseBlock block : request) {
            builder.append(block);
        }
        // The DCP length covers all appended blocks; the destination is a single device address
        // and the delay is 0.
        Header header = new DCPHeaderBuilder().setService(DCPFunction.SET_REQ)
                .setServiceType(DCPHeaderBuilder.ServiceType.REQUEST).setXid(xid).setDelay(0)
                .setDCPLength(builder.getPayloadLengthSoFar()).setDestination(destination).setSource(sender)
                .getHeader();
        builder.setHeader(header);
        return builder.build();
    }

    private DCPPackets() {
        // shall be never constructed
        throw new AssertionError();
    }
}
