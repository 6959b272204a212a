package eu.ixdavia.pnctrl.arp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Contains collection of returned {@link eu.ixdavia.pnctrl.arp.ArpDevice} items and a helper
 * method to create its string representation.
 */
public class ArpSearchResult {

	/**
	 * Keeps insertion order and allows duplicates. ArpAddressGetter filters duplicates before
	 * appending.
	 */
	private final List<ArpDevice> list = new ArrayList<>();
	
	/**
	 * Appends result entry to the list
	 * @param newItem result entry to append
	 */
	public void append(ArpDevice newItem) {
		list.add(newItem);
	}
	
	/**
	 * Returns collection of result entries
	 * @return Collection of result entries
	 */
	public Collection<ArpDevice> getDevices() {
		// Returns the backing list itself, so later appends show through it.
		return list;
	}
    
    /**
     * Constructs and gets string representation of the {@link ArpSearchResult} object for
     * logging purposes or displaying result of ARP scan to user.
     * @return string representation of the list of {@link ArpDevice} objects
     */
    @Override
    public String toString() {
    	// Produces one tab-indented "ip -> mac" line per device inside "ARP scan { }".
    	StringBuffer buffer = new StringBuffer();
    	buffer.append("ARP scan {\n");
    	for (ArpDevice device: this.list) {
    		buffer.append('\t');
    		buffer.append(device.toString());
    		buffer.append('\n');
    	}
    	buffer.append("}\n");
    	
        return buffer.toString();
    }
}
