package eu.ixdavia.pnctrl.arp;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of this package, read from messages.properties beside this class. A missing key gives
 * !key! instead of an exception.
 */
public final class Messages {

	private static final String BUNDLE_NAME = "eu.ixdavia.pnctrl.arp.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
