/*
 * Follows identify requests seen on the network, keyed by the station name in their filter. It
 * reports each request to an IdentifySniffEventHandler when it is first seen and again when it
 * times out. incomingRequest creates or refreshes an entry in state NEW. check, called repeatedly,
 * reports NEW entries and moves them to ALIVE, then reports ALIVE entries older than the timeout
 * and moves them to ZOMBIE. incomingResponse matches answers by transaction id and requester
 * address. Every access to the map is synchronized on it, and zombies are purged together once
 * more than ten pile up.
 */
package eu.ixdavia.pnctrl.dcp;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class InterceptedIdentify {

    private static final int MAX_ZOMBIES_BEFORE_CLEANUP = 10;

    private static enum RequestState {
        NEW, ALIVE, ZOMBIE;
    }

    private static class Wanted {

        /**
         * Static, so ids are unique across all instances, and reset() on any instance restarts the
         * numbering for all of them.
         */
        private static int idCounter = 0;

        private final Set<Address> searchedBy = new HashSet<>(1);
        /**
         * A timestamp of 0 marks an entry whose request has been answered.
         */
        private long timestamp;
        /**
         * Transaction id of the latest request, which an answer carries back.
         */
        public long xid;
        public final Filter filter;
        public final int internalId = idCounter++;
        public RequestState state;

        public static void reset() {
            idCounter = 0;
        }

        public Wanted(Address address, Filter filter) {
            this.filter = filter;
            state = RequestState.NEW;
            touch(address);
        }

        /**
         * Moving back to NEW means a request repeated after a report is reported again under the
         * same internalId, even from a ZOMBIE entry.
         */
        public void touch(Address address) {
            searchedBy.add(address);
            timestamp = System.currentTimeMillis();
            state = RequestState.NEW;
        }

        public void touch() {
            timestamp = System.currentTimeMillis();
        }

        public long getTimestamp() {
            return timestamp;
        }

        public Collection<Address> getAddresses() {
            return searchedBy;
        }
    }

    private final Map<String, Wanted> wanted = new HashMap<>();

    private int timeoutMs;
    private boolean cleanUp = false;

    public InterceptedIdentify() {
        // The initial timeout comes from installation-wide preferences; setTimeout can change it
        // later.
        timeoutMs = Preferences.INSTALLATION_SCOPE.get(Preferences.P_IDENTIFY_SNIFF_TIMEOUT).intValue();
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        synchronized (wanted) {
            for (Wanted entry : wanted.values()) {
                // Restarts every entry's window so that none times out at once under the new
                // limit. This also clears the answered marker of 0.
                entry.touch();
            }
        }
    }

    public void reset() {
        synchronized (wanted) {
            Wanted.reset();
            wanted.clear();
        }
    }

    public void incomingRequest(byte[] address, long xid, Filter request) {
        // The station name is the map key, so requests for the same name from different requesters
        // share one entry and gather their addresses.
        String stationName = request.get(Device.STATIONNAME);
        // Currently only MAC addresses can be matched
        if (null != stationName && address.length == Address.AddressType.MAC.getLength()) {
            synchronized (wanted) {
                Wanted entry = wanted.get(stationName);
                if (null == entry) {
                    entry = new Wanted(new Address(Address.AddressType.MAC, address), request);
                    wanted.put(stationName, entry);
                } else {
                    // It seems that the request was active, touch it to reset time window
                    entry.touch(new Address(Address.AddressType.MAC, address));
                }
                // Only the latest transaction id is kept, so a late answer to an earlier request
                // no longer matches.
                entry.xid = xid;
            }
        }
    }

    /**
     * An answered request is not missing: it is dropped before it is reported, or reported as timed
     * out by the next check.
     */
    public void incomingResponse(byte[] source, byte[] destination, long xid) {
        // The requester is the response's destination, since answers go back to the station that
        // asked.
        final Address requester = new Address(Address.AddressType.MAC, destination);
        synchronized (wanted) {
            for (Wanted entry : wanted.values()) {
                if (entry.xid == xid && entry.getAddresses().contains(requester)) {
                    entry.timestamp = 0;
                }
            }
            wanted.values().removeIf(new Predicate<Wanted>() {
                @Override
                public boolean test(Wanted t) {
                    return t.timestamp == 0 && RequestState.NEW == t.state;
                }
            });
        }
    }

    public boolean check(IdentifySniffEventHandler handler) {
        boolean anythingNew = false;
        // The purge runs before the scan, so zombies flagged in one call are still counted in it
        // and removed at the start of the next.
        if (cleanUp) {
            cleanUp = false;
            doCleanUp();
        }
        synchronized (wanted) {
            int zombies = 0;
            for (Wanted entry : wanted.values()) {
                switch (entry.state) {
                    case ALIVE:
                        long now = System.currentTimeMillis();
                        // Example: with timeoutMs 3000 and a timestamp of 1000, a check at 4001
                        // gives 3001 > 3000 and reports a timeout. An answered entry, whose
                        // timestamp is 0, times out on the next check.
                        if (now - entry.getTimestamp() > timeoutMs) {
                            handler.timeout(entry.internalId);
                            anythingNew = true;
                            entry.state = RequestState.ZOMBIE;
                        }
                        break;
                    case NEW:
                        // Only one requester is reported, the first one the set's iterator yields.
                        handler.newRequest(entry.getAddresses().iterator().next(),
                                entry.internalId, entry.timestamp, entry.filter);
                        entry.state = RequestState.ALIVE;
                        anythingNew = true;
                        break;
                    case ZOMBIE:
                        zombies++;
                        break;
                }
            }
            // A purge needs at least eleven zombies.
            if (zombies > MAX_ZOMBIES_BEFORE_CLEANUP) {
                cleanUp = true;
            }
        }

        return anythingNew;
    }

    private void doCleanUp() {
        synchronized (wanted) {
            wanted.values().removeIf(new Predicate<Wanted>() {
                @Override
                public boolean test(Wanted t) {
                    return RequestState.ZOMBIE == t.state;
                }
            });
        }
    }
}
