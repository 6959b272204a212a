package eu.ixdavia.pnctrl.app;

/**
 * Renders the application messages.
 *
 */
public interface IMessages {

	/** 
	 * Re-reads the messages from source, overriding what is in memory.
	 */
	void reload();

}
