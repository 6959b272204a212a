/*
 * Preferences offers two preference scopes behind IPreferences, both read and written through
 * typed PKey constants that carry their own default. The instance scope is an in-memory map whose
 * lookups fall back to the installation scope when a key has no value. The installation scope
 * wraps a java.util.prefs node under the user root and converts values by the key's value type.
 * commit flushes the persistent store, and a flush failure is logged through the logger held by
 * the private singleton.
 */
package eu.ixdavia.pnctrl.app;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;

/**
 * Central storage of application preferences. 
 * Simple facade over java.util.prefs.Preferences.
 *
 */
public final class Preferences {

	private Preferences() {}
	
	/**
	 * In-memory scope. Child nodes are created lazily and cached by name, so repeated getNode
	 * calls with one name return the same map.
	 */
	private static class InstancePreferences implements IPreferences {
		
		private final Map<String, InstancePreferences> children = new HashMap<String, Preferences.InstancePreferences>();
		private final Map<PKey<?>,Object> map = new HashMap<PKey<?>,Object>();
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T get(PKey<T> key) {
			T value = (T)map.get(key);
			// A missing entry, or one set to null, falls through to the top-level
			// INSTALLATION_SCOPE, even for child nodes. That scope returns the stored value or the
			// key's default.
			if (value==null) {
				return INSTALLATION_SCOPE.get(key);
			} else {
				return value;
			}
		}

		@Override
		public <T> void set(PKey<T> key, T value) {
			map.put(key, value);
		}

		@Override
		public IPreferences getNode(String name) {
			InstancePreferences preferences = children.get(name);
			if (preferences==null) {
				preferences = new InstancePreferences();
				children.put(name, preferences);
			}
			return preferences;
		}

		@Override
		public boolean commit() {
			// Nothing is persisted, so commit always reports success.
			return true;
		}
			
	}
	
	private static class InstallationPreferences implements IPreferences {

		private final java.util.prefs.Preferences actualPreferences;
		
		private InstallationPreferences(java.util.prefs.Preferences parent, String node) {
			// java.util.prefs node() creates the child node if it does not exist yet.
			this.actualPreferences = parent.node(node);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public <T> T get(PKey<T> pkey) {
			// The key's default is passed as the fallback for an absent entry. Value types other
			// than these three skip the store and return the default directly.
			switch (pkey.valueType) {
			case BOOL: return (T)(Boolean) actualPreferences.getBoolean(pkey.actualKey, (Boolean)pkey.defaultValue);
			case INT: return (T)(Integer) actualPreferences.getInt(pkey.actualKey, (Integer)pkey.defaultValue);
			case STRING: return (T)actualPreferences.get(pkey.actualKey, (String)pkey.defaultValue);
			default: return pkey.defaultValue;
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public <T> void set(PKey<T> pkey, T value) {
			// For BOOL and INT the value is unboxed, so it must be non-null. Value types outside
			// the three cases are not stored at all.
			switch (pkey.valueType) {
			case BOOL: actualPreferences.putBoolean(pkey.actualKey, (Boolean)value); break;
			case INT: actualPreferences.putInt(pkey.actualKey, (Integer)value); break;
			case STRING: actualPreferences.put(pkey.actualKey, (String)value); break;
			}
		}

		@Override
		public IPreferences getNode(String name) {
			// A fresh wrapper is made on each call, but wrappers for the same name share data
			// through the backing store.
			return new InstallationPreferences(actualPreferences, name);
		}

		@Override
		public boolean commit() {
			try {
				// flush pushes pending changes to the backing store. On BackingStoreException the
				// error is logged and false is returned instead of throwing.
				actualPreferences.flush();
				return true;
			} catch (BackingStoreException exc) {
				// The logger is an instance field, so this static nested class reaches it through
				// the INSTANCE singleton.
				INSTANCE.logger.severe(Messages.getString("Preferences.5")+exc.getMessage()); //$NON-NLS-1$
				return false;
			}
		}

	}
	
	private static final String NODE = "eu.ixdavia.pnctrl"; //$NON-NLS-1$
	
	/**
	 * Instance preferences live only for the duration of JVM run. They are held strictly in-memory.
	 */
	public static final IPreferences INSTANCE_SCOPE = new InstancePreferences();
	
	/**
	 * Installation preferences have the lifetime of OS user installation.
	 */
	public static final IPreferences INSTALLATION_SCOPE = 
			new InstallationPreferences(java.util.prefs.Preferences.userRoot(), NODE);
	
	/**
	 * The only instance; it exists to own the logger used in commit.
	 */
	private static final Preferences INSTANCE = new Preferences();
	
	/**
	 * The default is taken from the JVM default locale once, when the class loads.
	 */
	public static final PKey<String> P_LANGUAGE = 
			PKey.makeKey("P_LANGUAGE", Locale.getDefault().getLanguage());  //$NON-NLS-1$

	public static final PKey<Integer> P_IDENTIFY_TIMEOUT = 
			PKey.makeKey("P_IDENTIFY_TIMEOUT", 5000);
	
	public static final PKey<Integer> P_TIMEOUT_MS = 
			PKey.makeKey("P_TIMEOUT_MS", 5000);  //$NON-NLS-1$
	
	public static final PKey<Integer> P_IFACE_INDEX = 
			PKey.makeKey("P_IFACE_INDEX", -1);  //$NON-NLS-1$
	
	public static final PKey<Integer> P_DCP_SPREAD = 
			PKey.makeKey("P_DCP_SPREAD", 4); //$NON-NLS-1$

    public static final PKey<Integer> P_ARP_INTERVAL = 
            PKey.makeKey("P_ARP_INTERVAL", 2);

    public static final PKey<Integer> P_ARP_TIMEOUT = 
            PKey.makeKey("P_ARP_TIMEOUT", 1000);
	
    public static final PKey<Integer> P_ARP_TRIES = 
            PKey.makeKey("P_ARP_TRIES", 2);

    public static final PKey<String> P_IFACE_NAME = 
            PKey.makeKey("P_IFACE_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$

    public static final PKey<Integer> P_IDENTIFY_SNIFF_TIMEOUT = 
            PKey.makeKey("P_IDENTIFY_SNIFF_TIMEOUT", 7500); //$NON-NLS-1$
    
	private final Logger logger = Application.getLogger(getClass().getPackage().getName());

}
