/*
 * Disposes the context's Shell on execute, and can only execute when the context holds a Shell.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import org.eclipse.swt.widgets.Shell;

public final class ExitHandler implements Handler {

	@Override
	public boolean canExecute(Context context) {
		return context.has(Shell.class);
	}

	@Override
	public void execute(Context context) {
		context.get(Shell.class).dispose();
	}

}
