/*
 * Keeps up to ten recent IPv4 start/end address pairs in installation preferences. Each pair is
 * stored as one "start end" string in a RecentStringProperties. push encodes a pair, and getAll
 * decodes the stored strings newest first. Entries that do not split into exactly two parseable
 * IPv4 addresses are dropped.
 */
package eu.ixdavia.pnctrl.app;

import eu.ixdavia.pnctrl.model.Address;

import java.util.ArrayList;
import java.util.List;

public final class RecentAddresses {
	
	private static final PKey<String> ADDRESS_0 = PKey.makeKey("P_RECENTARPSEARCH_0", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_1 = PKey.makeKey("P_RECENTARPSEARCH_1", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_2 = PKey.makeKey("P_RECENTARPSEARCH_2", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_3 = PKey.makeKey("P_RECENTARPSEARCH_3", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_4 = PKey.makeKey("P_RECENTARPSEARCH_4", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_5 = PKey.makeKey("P_RECENTARPSEARCH_5", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_6 = PKey.makeKey("P_RECENTARPSEARCH_6", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_7 = PKey.makeKey("P_RECENTARPSEARCH_7", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_8 = PKey.makeKey("P_RECENTARPSEARCH_8", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> ADDRESS_9 = PKey.makeKey("P_RECENTARPSEARCH_9", ""); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static class AddressPair {

		public Address start;
		public Address end;
		
		public AddressPair(Address start, Address end) {
			super();
			this.start = start;
			this.end = end;
		}
		
	}
	
	private final static String SEPARATOR = " ";  //$NON-NLS-1$
	
	/**
	 * The key order matters: the container treats later keys as newer slots.
	 */
	private final RecentStringProperties container = new RecentStringProperties(
			PKey.arrayOf(
					ADDRESS_0, ADDRESS_1, ADDRESS_2, ADDRESS_3, ADDRESS_4,
					ADDRESS_5, ADDRESS_6, ADDRESS_7, ADDRESS_8, ADDRESS_9));
	
	public void push(Address start, Address end) {
		String value = start.toString()+SEPARATOR+end.toString();
		this.container.push(value);
	}
	
	public boolean isEmpty() {
		return container.isEmpty();
	}
	
	public AddressPair[] getAll() {
		String[] values = container.getAll();
		List<AddressPair> addresses = new ArrayList<AddressPair>(values.length);
		Address start, end;
		String[] parts;
		for (int i=0; i<values.length; ++i) {
			if (values[i].isEmpty())
				continue;
			// Splitting on one space means a value with an extra space yields more than two parts
			// and is skipped.
			parts = values[i].split(SEPARATOR);
			if (2 == parts.length) {
				try {
					// Both parts are parsed as IP4. A parse failure drops only that entry, so the
					// result can be shorter than the number of stored strings.
					start = Address.fromString(Address.AddressType.IP4, parts[0]);
					end = Address.fromString(Address.AddressType.IP4, parts[1]);
					addresses.add(new AddressPair(start, end));
				} catch (Address.AddressFormatException exc) {
					// ignore
				}
			}
		}
		return addresses.toArray(new AddressPair[0]);
	}
	
	/**
	 * Returns the raw encoded string, not an AddressPair, or null when no slot is filled.
	 */
	public String getLatest() {
		return this.container.getLatest();
	}
	
	public void clear() {
		this.container.clear();
	}
	
}
