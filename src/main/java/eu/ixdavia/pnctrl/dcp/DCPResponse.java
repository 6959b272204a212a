package eu.ixdavia.pnctrl.dcp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Simple wrapper around a DCP response
 */
public class DCPResponse {
    private final byte[] address;
    private final boolean success;
    private final List<ValueBlock> blocks;

    /**
     * Last block found by hasBlockFor; getBlockFor returns it without a scan when the same kind of
     * reader asks again.
     */
    private ValueBlock previous;

    public DCPResponse(byte[] source, boolean success, byte[] blocks) {
        this.address = source;
        this.success = success;
        // Parsed once here as response blocks; blocks that cannot be parsed are dropped by
        // Blocks.read.
        this.blocks = Blocks.INSTANCE.read(blocks, true);
    }

    /**
     * Method for getting value block for a specific {@code AbstractValue}.
     * 
     * @param valueReader
     *            the value reader to check the blocks with
     * @return the first block supported by the reader
     * @throws UnsupportedOperationException
     *             if no block is supported by the reader
     */
    public ValueBlock getBlockFor(AbstractValue valueReader) {
        // Cached hit first; otherwise hasBlockFor scans and, on success, leaves the match in
        // previous.
        if (previous != null && valueReader.isSupported(previous)) {
            return previous;
        }
        if (hasBlockFor(valueReader)) {
            return previous;
        }
        throw new UnsupportedOperationException();
    }

    public boolean hasBlockFor(AbstractValue valueReader) {
        for (ValueBlock block : blocks) {
            if (valueReader.isSupported(block)) {
                // Side effect: the match is remembered, so hasBlockFor followed by getBlockFor
                // returns this block.
                previous = block;
                return true;
            }
        }
        return false;
    }

    /**
     * 
     * @return the source address
     */
    public byte[] getSourceAddress() {
        return address;
    }

    /**
     * See the specification of the Get and Set DCP services.
     * 
     * @return
     */
    public boolean isResponseSuccess() {
        return success;
    }

    /**
     * Filtered for receiving only the response blocks
     * 
     * @return
     */
    public List<ResponseBlock> getResponses() {
        if (blocks.isEmpty()) {
            return Collections.emptyList();
        }
        List<ResponseBlock> responses = new ArrayList<ResponseBlock>();
        for (ValueBlock block : blocks) {
            if (block.getOption() == Blocks.CONTROL_O && block.getSuboption() == Blocks.SO_CTRL_RESPONSE) {
                // The cast holds because the constructor reads with response set to true, which
                // creates ResponseBlocks.
                responses.add((ResponseBlock) block);
            }
        }
        return responses;
    }
}
