package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Informs on refresher error, with a message suitable to be shown to the user.
 * 
 */
public class DeviceListRefreshException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructs the exception without a cause
	 * 
	 * @param string
	 */
	public DeviceListRefreshException(String string) {
		// The message is meant to be shown to the user as it is.
		super(string);
	}
}
