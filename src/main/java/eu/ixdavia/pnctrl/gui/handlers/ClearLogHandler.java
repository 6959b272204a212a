/*
 * Clears the status log held in the context; the command is enabled only when a status log is
 * present and has entries.
 */
package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Responsible for clearing the event log.
 * 
 */
public final class ClearLogHandler implements Handler {

	@Override
	public boolean canExecute(Context c) {
		return c.has(StatusLog.class) && !c.get(StatusLog.class).isEmpty() ;
	}

	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE
				.setText(Messages.ClearLogHandler_0
						+ Messages.ClearLogHandler_1
						+ Messages.ClearLogHandler_2
						+ Messages.ClearLogHandler_3);
		context.get(StatusLog.class).clear();
	}

}
