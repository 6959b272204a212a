package eu.ixdavia.pnctrl.dcp;

/**
 * Watches the identify traffic of an interface. Events are collected in the background and handed
 * out by checkForEvent.
 */
public interface IdentifySniffer {

    /**
     * Starts capturing. Does nothing while already capturing.
     */
    void start();

    /**
     * Stops capturing. Events collected so far can still be fetched.
     */
    void stop();

    /**
     * Forgets every request seen so far.
     */
    void reset();

    /**
     * Hands the pending events to the handler.
     *
     * @param handler receiver of the events
     * @return {@code true} if any event was handed over
     */
    boolean checkForEvent(IdentifySniffEventHandler handler);
}
