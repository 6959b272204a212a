package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Use a custom Filter for the SETs.
 */
public final class CustomSetNameHandler implements Handler {

	private final Handler workhorse = new SetStationNameHandler();
	
	@Override
	public boolean canExecute(Context context) {
		// Always executable; the context is passed to SetStationNameHandler unchanged.
		return true;
	}

	@Override
	public void execute(Context context) {
		workhorse.execute(context);
	}

}
