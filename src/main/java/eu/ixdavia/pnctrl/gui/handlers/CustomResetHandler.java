package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Use a custom Filter for the RESETs.
 */
public final class CustomResetHandler implements Handler {

	private final ResetHandler workhorse = new ResetHandler();
	
	@Override
	public boolean canExecute(Context context) {
		// Always executable; the context is passed to ResetHandler unchanged.
		return true;
	}

	@Override
	public void execute(Context context) {
		workhorse.execute(context);
	}

}
