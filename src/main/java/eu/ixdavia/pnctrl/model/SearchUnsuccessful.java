/*
 * Records repeated searches for one station name. It counts every search, collects the distinct
 * controller addresses that searched, and notifies the registered listeners after each search
 * following the first.
 */
package eu.ixdavia.pnctrl.model;

import java.util.ArrayList;
import java.util.List;

public class SearchUnsuccessful {

    private final String deviceName;
    private final List<Address> controllers;
    private int searchCount;

    /**
     * Notified whenever another search for the same station is recorded.
     */
    public interface SearchEventListener {

        void searchChanged(SearchUnsuccessful search);
    }

    /**
     * Listeners are called in registration order, in the thread that calls addSearch.
     */
    private final List<SearchEventListener> listeners = new ArrayList<>(1);

    public SearchUnsuccessful(Address controller, String name) {
        deviceName = name;
        controllers = new ArrayList<>();
        controllers.add(controller);
        searchCount = 1;
    }

    /**
     * The count includes repeats from the same controller: two searches from A give a count of 2
     * and a controller list of [A]. Duplicates are detected with Address equals.
     */
    public void addSearch(Address controller) {
        ++searchCount;
        if (!controllers.contains(controller)) {
            controllers.add(controller);
        }
        for (SearchEventListener listener : listeners) {
            listener.searchChanged(this);
        }
    }

    public String getStationName() {
        return deviceName;
    }

    /**
     * Returns the internal list, so changes made by the caller affect this record.
     */
    public List<Address> getControllers() {
        return controllers;
    }

    public int getSearchCount() {
        return searchCount;
    }

    public void addListener(SearchEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SearchEventListener listener) {
        listeners.remove(listener);
    }
}
