package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Use a custom Filter for the SET IPs.
 */
public final class CustomSetIPHandler implements Handler {

	private final Handler workhorse = new SetIPHandler();
	
	@Override
	public boolean canExecute(Context context) {
		// Always executable; the context is passed to SetIPHandler unchanged.
		return true;
	}

	@Override
	public void execute(Context context) {
		workhorse.execute(context);
	}

}
