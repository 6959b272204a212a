/*
 * Holds the devices found by one search together with data that describes it: the filter used, the
 * IP scan address ranges and string properties keyed by the Property enum. Which of these are
 * filled depends on the constructor, and the rest stay null. The property map is the only part
 * that can change after construction, through set.
 */
package eu.ixdavia.pnctrl.model;

import eu.ixdavia.pnctrl.app.RecentAddresses;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class SearchResult {
    private final Collection<Device> devices;
    /**
     * Only non-null header values are put here, so get returns null for any key never stored.
     */
    private final Map<Property,String> properties = new HashMap<>();
    private final Filter identifyFilter;
    private final RecentAddresses.AddressPair[] ipScanAddressRanges;
    
    public static enum Property {
        ARP_ADDRESS_START,
        ARP_ADDRESS_END,
        DATE_AND_TIME,
        INTERFACE,
        PROFINET
        
    };
    
    public SearchResult(Collection<Device> found) {
        devices = found;
        identifyFilter = null;
        ipScanAddressRanges = null;
    }
    
    public SearchResult(Collection<Device> found, Filter filter) {
        this.devices = found;
        this.identifyFilter = filter;
        this.ipScanAddressRanges = null;
    }
    
    /**
     * The header must not be null; its searchDate is not copied, so DATE_AND_TIME stays absent
     * unless set is called.
     */
    public SearchResult(Collection<Device> found, SerializationHeader header) {
        devices = found;
        this.identifyFilter = null;
        if (null != header.arpScanEnd) {
            properties.put(Property.ARP_ADDRESS_END, header.arpScanEnd);
        }
        if (null != header.arpScanStart) {
            properties.put(Property.ARP_ADDRESS_START, header.arpScanStart);
        }
        if (null != header.ifaceName) {
            properties.put(Property.INTERFACE, header.ifaceName);
        }
        this.ipScanAddressRanges = null;
    }
    
    public SearchResult(Collection<Device> found, Filter filter, RecentAddresses.AddressPair[] addresses) {
        this.devices = found;
        this.identifyFilter = filter;
        this.ipScanAddressRanges = addresses;
    }
    
    public boolean isEmpty() {
        return devices.isEmpty();
    }
    
    /**
     * Returns the same collection object that was passed to the constructor.
     */
    public Collection<Device> getDevices() {
        return devices;
    }
    
    public Filter getIdentifyFilter() {
        return identifyFilter;
    }
    
    public String get(Property property) {
        return properties.get(property);
    }
    
    public void set(Property key, String value) {
        properties.put(key, value);
    }

    public Set<Property> keySet() {
        return properties.keySet();
    }
    
    public RecentAddresses.AddressPair[] getIpAddressRanges() {
        return this.ipScanAddressRanges;
    }
}
