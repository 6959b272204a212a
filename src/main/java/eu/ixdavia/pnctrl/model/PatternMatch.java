package eu.ixdavia.pnctrl.model;

/**
 * Outcome of a {@link PatternValidator} check: code 0 means the text is accepted, any other code
 * comes with a message telling what is wrong.
 */
public final class PatternMatch {

    /**
     * Shared result for an accepted text, with an empty message.
     */
    public static final PatternMatch OK_PM = new PatternMatch(0, ""); //$NON-NLS-1$

    private final int code;
    private final String message;

    public PatternMatch(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isOK() {
        return code == 0;
    }
}
