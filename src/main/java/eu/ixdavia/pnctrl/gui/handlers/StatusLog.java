package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Access to a text log of status lines. getText returns all lines as one string joined by line
 * feeds.
 */
public interface StatusLog {
    /** Clears the log. */
    void clear();
    /**
     * @return {@code boolean} {@code true} if the log is empty, {@code false} otherwise.
     */
    boolean isEmpty();
    /**
     * @return {@code int} the number of lines in the log.
     */
    int linesCount();
    /**
     * @return {@code String} the text in the log as single string including line feeds.
     */
    String getText();
}
