/*
 * Collects pairs of target address and filter that a RequestParser fills in from a path, and lets
 * callers count them and iterate them in list order.
 */
package eu.ixdavia.pnctrl.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BatchRequest implements Iterable<BatchRequest.Request> {
    public static final class Request {
        private final Address target;
        private final Filter request;
        public Request(final Address address, final Filter data) {
            this.target = address;
            this.request = data;
        }
        public Address getTarget() { return target; }
        public Filter getRequest() { return request; }
    }

    private final RequestParser parser;
    private final List<Request> requests = new ArrayList<>();

    public BatchRequest(final RequestParser parser) {
        this.parser = parser;
    }

    public int load(final String path) {
        // The count is the list's size after parsing, and the list is never cleared here, so it
        // also includes any requests kept from earlier load calls.
        parser.parse(path, requests);
        return requests.size();
    }

    public int getRequestCount() { return requests.size(); }

    @Override
    public Iterator<Request> iterator() {
        return requests.iterator();
    }
}
