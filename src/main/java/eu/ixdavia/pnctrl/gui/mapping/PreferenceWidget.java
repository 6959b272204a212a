package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.app.IPreferences;

/**
 * Base interface that describes objects that can create SWT Widget
 * instances and allow for our processing.
 */
public interface PreferenceWidget {
	/**
	 * Sets all preferences back to default in controls.
	 */
	void toDefault();

	/**
	 * Puts all preferences in the widgets.
	 * 
	 * @param prefs
	 *            Preferences.
	 */
	void setup(IPreferences prefs);

	/**
	 * Writes all preferences from app state and widgets into the
	 * preferences
	 * 
	 * @param prefs
	 *            Preferences to alter.
	 * @return True, if modifications were done, false otherwise.
	 */
	boolean commit(IPreferences prefs);
}
