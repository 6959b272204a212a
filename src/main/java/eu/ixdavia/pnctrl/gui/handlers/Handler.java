package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Interface that has to be implemented by all handlers.
 * 
 */
public interface Handler {

	/**
	 * 
	 * @param context the context holding the needed services
	 * @return true if the handler can be executed
	 */
	boolean canExecute(Context context);

	/**
	 * @param context the context holding the needed services
	 */
	void execute(Context context);
}
