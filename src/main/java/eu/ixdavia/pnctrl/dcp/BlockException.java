/*
 * Reports an out-of-range Block access, keeping the block, the requested span and the buffer
 * capacity, and builds its message from localized texts and the block's option and suboption.
 */
package eu.ixdavia.pnctrl.dcp;

public class BlockException extends Exception {
    private static final long serialVersionUID = 1L;
    private final Block block;
    private final int start, end;
    private final int limit;

    public BlockException(Block block, int offset, int length, int limit) {
        this.block = block;
        this.start = offset;
        // The end is exclusive: offset 6 with length 4 gives 10.
        this.end = offset + length;
        this.limit = limit;
    }

    @Override
    public String getMessage() {
        return String.format(Messages.getString("blockException0") + "(%d,%d):" //$NON-NLS-1$ //$NON-NLS-2$
                + Messages.getString("blockException1") + "[0:%d], " + Messages.getString("blockException2") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                + "[%d:%d]", Integer.valueOf(block.getOption()) //$NON-NLS-1$
                , Integer.valueOf(block.getSuboption()), Integer.valueOf(limit), Integer.valueOf(start), Integer
                        .valueOf(end));
    }

    public int getExceededLimit() {
        // A negative offset, or an int overflow of offset plus length, makes this return 0 instead
        // of the limit.
        if (start < 0 || end < 0) {
            return 0;
        }
        return limit;
    }
}
