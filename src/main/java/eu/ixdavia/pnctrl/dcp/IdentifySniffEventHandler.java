package eu.ixdavia.pnctrl.dcp;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Filter;

/**
 * Receives the events of an {@link IdentifySniffer}. The identifier ties a request to its later
 * response or timeout.
 */
public interface IdentifySniffEventHandler {

    /**
     * Starts the sniffing whose events this handler receives.
     */
    void startSniffing();

    /**
     * An identify request was seen on the network.
     *
     * @param source address of the station that sent the request
     * @param identifier id of the request, used again by response and timeout
     * @param time time of the request in milliseconds, as given by System.currentTimeMillis()
     * @param request the properties the request filters on
     */
    void newRequest(Address source, int identifier, long time, Filter request);

    /**
     * A station answered the request.
     *
     * @param identifier id of the answered request
     * @param time time of the response in milliseconds
     * @param responderAddress address of the answering station
     */
    void response(int identifier, long time, Address responderAddress);

    /**
     * The request was not repeated within the time window.
     *
     * @param identifier id of the request
     */
    void timeout(int identifier);
}
