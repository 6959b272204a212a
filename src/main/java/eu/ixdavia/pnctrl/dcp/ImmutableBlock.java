package eu.ixdavia.pnctrl.dcp;

/**
 * Two-byte block holding only an option and a suboption, with no length field. It names a block
 * type: an item of a Get request, an entry of the device options or the block a response refers
 * to.
 */
public final class ImmutableBlock extends Block {

    public ImmutableBlock(int option, int suboption) {
        super(2);
        // Masking turns signed bytes into 0..255, e.g. (byte) 0xff passed as -1 gives 255.
        setOption(option & 0xff);
        setSuboption(suboption & 0xff);
    }

}
