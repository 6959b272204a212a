/*
 * Always allows execution and runs GetHandler on a child context that holds this handler under its
 * own class key.
 */
package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Use a custom Filter for the GETs.
 */
public final class CustomGetHandler implements Handler {

	private final GetHandler workhorse = new GetHandler();
	
	@Override
	public boolean canExecute(Context context) {
		return true;
	}

	@Override
	public void execute(Context context) {
		Context next = context.createChild();
		next.set(CustomGetHandler.class, this);
		workhorse.execute(next);
	}

}
