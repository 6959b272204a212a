package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Commonly used command locks.
 * 
 */
public enum CommandLock {
	/**
	 * A flag held in Commands; setting it does not block any thread.
	 */
	NETWORK_OPERATIONS_LOCK
}
