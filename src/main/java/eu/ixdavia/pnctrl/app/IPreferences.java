package eu.ixdavia.pnctrl.app;

/**
 * Stores the application-wide preferences.
 *
 */
public interface IPreferences {

	<T> T get(PKey<T> key) ;


	<T> void set(PKey<T> key, T val);


	/**
	 * Returns the sub-node with the given name.
	 */
	IPreferences getNode(String string);


	/**
	 * Writes the current set of properties (and subnodes) to the storage.
	 * @return whether the write was successful.
	 */
	boolean commit();

}
