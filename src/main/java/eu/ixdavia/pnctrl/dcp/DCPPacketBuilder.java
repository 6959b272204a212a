package eu.ixdavia.pnctrl.dcp;

import eu.ixdavia.pnctrl.sockets.Header;
import eu.ixdavia.pnctrl.sockets.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple packet builder collecting a header and a list of blocks. The header must be set before
 * {@link #build()} is called.
 */
public class DCPPacketBuilder {
    private Header header;
    private final List<Block> blocks = new ArrayList<Block>();
    private int length = 0;

    /**
     * 
     * @param header
     * @return this builder
     */
    public DCPPacketBuilder setHeader(Header header) {
        this.header = header;
        return this;
    }

    public DCPPacketBuilder append(Block block) {
        blocks.add(block);
        // Counts the full backing array, header bytes included; a block without an accessible
        // array throws here.
        length += block.getBytes().length;
        return this;
    }

    public int getPayloadLengthSoFar() {
        return length;
    }

    public Packet build() {
        // The DCPPackets methods set the header after appending all blocks, since the header
        // carries the payload length.
        if (header == null) {
            throw new IllegalStateException();
        }
        Packet.PacketBuilder builder = new Packet.PacketBuilder();
        builder.init(header, length);
        for (Block block : blocks) {
            builder.append(block.getBytes());
        }
        return builder.getPacket();
    }

}
