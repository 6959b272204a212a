package eu.ixdavia.pnctrl.dcp;

/**
 * Two-byte block holding only an option and a suboption, with no length field. It names a block
 * type: an item of a Get request, an entry of the device options or the block a response refers
 * to. Option and suboption are fixed by the constructor, so shared instances (see {@link Blocks})
 * cannot be changed.
 */
public final class ImmutableBlock extends Block {

    public ImmutableBlock(int option, int suboption) {
        super(2);
        // Masking turns signed bytes into 0..255, e.g. (byte) 0xff passed as -1 gives 255.
        super.setOption(option & 0xff);
        super.setSuboption(suboption & 0xff);
    }

    /**
     * @throws UnsupportedOperationException always, the option is set by the constructor only
     */
    @Override
    public void setOption(int value) {
        throw new UnsupportedOperationException();
    }

    /**
     * @throws UnsupportedOperationException always, the suboption is set by the constructor only
     */
    @Override
    public void setSuboption(int value) {
        throw new UnsupportedOperationException();
    }

}
