/*
 * A fixed-size most-recent list of strings, stored one per key in installation preferences. Filled
 * slots form a prefix in key order, the last filled slot is the newest, and the empty string marks
 * an empty slot. Every method that changes the list commits, except remove when the value is not
 * found.
 */
package eu.ixdavia.pnctrl.app;

import java.util.ArrayList;
import java.util.List;

public final class RecentStringProperties {

	private final PKey<String>[] keys;

	/**
	 * A buffer rebuilt on each getAll call; it is not otherwise used.
	 */
	private final List<String> values;
	
	public RecentStringProperties(PKey<String>[] keys) {
		this.keys = keys;
		this.values = new ArrayList<String>(keys.length);
	} 
	
	public void push(String value) {
		boolean alreadyAdded = false;
		String loc;
		for (PKey<String> key:keys) {
			// Unset keys read as their default, which is the empty string here, so isEmpty() can
			// be called on every slot.
			loc = Preferences.INSTALLATION_SCOPE.get(key);
			if (loc.isEmpty()) {
				Preferences.INSTALLATION_SCOPE.set(key, value);
				alreadyAdded = true;
				break;
			} else if (loc.equals(value)) {
				// Example: slots [a,b,c,"",...] with push "b". remove gives [a,c,"",...], then the
				// inner loop puts b in the first empty slot, giving [a,c,b,...].
				remove(value);
				for (PKey<String> nkey:keys) {
					if (Preferences.INSTALLATION_SCOPE.get(nkey).isEmpty()) {
						Preferences.INSTALLATION_SCOPE.set(nkey, value);
						break;
					}
				}
				alreadyAdded = true;
				break;
			}
		}
		// Reached only when every slot is full and none matches. Slot 0, the oldest, is dropped by
		// shifting each slot down. Example: [a..j] with push k gives [b..j,k].
		if (!alreadyAdded) {
			PKey<String> key, nkey;
			for (int i=0; i<keys.length-1; ++i) {
				key = keys[i];
				nkey = keys[i+1];
				Preferences.INSTALLATION_SCOPE.set(key, Preferences.INSTALLATION_SCOPE.get(nkey));
			}
			key = keys[keys.length-1];
			Preferences.INSTALLATION_SCOPE.set(key, value);
		}
		Preferences.INSTALLATION_SCOPE.commit();
	}
	
	public boolean isEmpty() {
		for (PKey<String> key:keys) {
			if (!Preferences.INSTALLATION_SCOPE.get(key).isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	public void clear() {
		for (PKey<String> key:keys) {
			Preferences.INSTALLATION_SCOPE.set(key, ""); //$NON-NLS-1$
		}
		Preferences.INSTALLATION_SCOPE.commit();
	}
	
	public String[] getAll() {
		values.clear();
		PKey<String> key;
		String value;
		// Reading from the last slot backwards yields the newest entry first.
		for (int i=keys.length-1; i>=0; --i) {
			key = keys[i];
			value = Preferences.INSTALLATION_SCOPE.get(key);
			if (!value.isEmpty()) {
				values.add(value);
			}
		}
		return values.toArray(new String[0]);
	}
	
	public String getLatest() {
		PKey<String> key;
		String value;
		for (int i=keys.length-1; i>=0; --i) {
			key = keys[i];
			value = Preferences.INSTALLATION_SCOPE.get(key);
			if (!value.isEmpty()) {
				return value;
			}
		}
		// null means every slot is empty.
		return null;
	}

	public void remove(String value) {
		PKey<String> key;
		int toRemove = -1;
		String val;
		for (int i=0; i<keys.length; ++i) {
			key = keys[i];
			val = Preferences.INSTALLATION_SCOPE.get(key);
			// Filled slots form a prefix, so the first empty slot ends the search. A value that is
			// not found leaves the store unchanged and uncommitted.
			if (val.isEmpty()) {
				break;
			} else if (value.equals(val)) {
				toRemove = i;
				break;
			}
		}
		if (toRemove>=0) {
			PKey<String> nkey;
			// Each later slot moves down one place to close the gap, and the final slot is then
			// cleared.
			for (int i=toRemove; i<keys.length-1; ++i) {
				key = keys[i];
				nkey = keys[i+1];
				Preferences.INSTALLATION_SCOPE.set(key, Preferences.INSTALLATION_SCOPE.get(nkey));
			}
			key = keys[keys.length-1];
			Preferences.INSTALLATION_SCOPE.set(key, ""); //$NON-NLS-1$
			Preferences.INSTALLATION_SCOPE.commit();
		}
	}
	
}
