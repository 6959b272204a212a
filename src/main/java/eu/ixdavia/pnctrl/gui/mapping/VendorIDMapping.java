/*
 * Holds one shared map from vendor ID to vendor name, read lazily from the vendorMap.properties
 * resource next to this class. init parses the file once, and getString calls it on demand and
 * falls back to the ID in hex. has and getSortedIDList read only what init has already loaded.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.app.Application;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class VendorIDMapping {

	public static final VendorIDMapping INSTANCE = new VendorIDMapping();
	
	private static final String MAPPATH = "vendorMap.properties";
	
	/**
	 * Set after the first init attempt whether the file was found, read or failed, so a failed
	 * load is never retried.
	 */
	private boolean initDone = false;
	private Map<Integer, String> map;
	
	private VendorIDMapping() {
		map = new HashMap<Integer, String>();
	}
	
	public void init() {
		if(initDone) {
			// already initialized
			return;
		}
		// getResource is used only to detect a missing file; the data is then read from a new
		// stream of the same resource, decoded as UTF-8.
		final URL url = this.getClass().getResource(MAPPATH);
		if(url != null) {
			try {
				final BufferedReader reader = new BufferedReader(
						new InputStreamReader(
								this.getClass().getResourceAsStream(MAPPATH),
								"UTF-8"));
				try {
					String line = reader.readLine();
					while(line != null) {
						if(line.isEmpty()) {
							line = reader.readLine();
							continue;
						}
						
						final int tabi = line.indexOf('\t');
						// A line is kept only if its tab is neither the first nor the last
						// character, so both key and name are non-empty: "42\tName" maps 42 to
						// "Name".
						if(0 < tabi && tabi < line.length() - 1) {
							final String index = line.substring(0, tabi);
							final String rest = line.substring(tabi + 1);
							try {
								// The key is parsed as decimal, so a key like "0x2A" throws and
								// its line is dropped; a repeated key takes the name from its last
								// line.
								map.put(Integer.parseInt(index), rest);
							} catch(NumberFormatException e) {
								// just ignore this map entry
							}
						}
						
						line = reader.readLine();
					}
				} finally {
					reader.close();
				}
			} catch (IOException exc) {
				exc.printStackTrace();
			}
		} else {
			Application.getLogger(this.getClass().getPackage().getName()).warning("No vendor ID map found");
		}
		initDone = true;
	}
	
	public boolean has(int vendorID) {
		return map.containsKey(vendorID);
	}

	public String getString(int vendorID) {
		if(!initDone) {
			init();	
		}
		final String vendor = map.get(vendorID);
		if(vendor == null) {
			// An unknown ID comes back as four-digit hex, e.g. 4660 gives "0x1234".
			return String.format("0x%04X", vendorID);
		} else {
			return vendor;
		}
	}
	
	public List<Integer> getSortedIDList() {
		// Returns a new ascending list, so callers can change it without touching the map.
		final List<Integer> list = new ArrayList<>(map.keySet());
		Collections.sort(list);
		return list;
	}
}
