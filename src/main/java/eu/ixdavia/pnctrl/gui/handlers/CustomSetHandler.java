package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Use a custom Filter for the SETs.
 */
public class CustomSetHandler implements Handler {

	private final SetHandler workhorse = new SetHandler();
	
	@Override
	public boolean canExecute(Context context) {
		// Always executable; the context is passed to SetHandler unchanged.
		return true;
	}

	@Override
	public void execute(Context context) {
		workhorse.execute(context);
	}

}
