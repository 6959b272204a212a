package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Event handler which catches, logs and reports exceptions thrown while
 * handling an event.
 */
public abstract class SafeEventHandler<T> implements Application.EventHandler<T> {
	private final Context context;

	public SafeEventHandler(Context context) {
		this.context = context;
	}

	/**
	 * Final, so subclasses only supply execute. Any exception it throws is handled here and never
	 * reaches the code that fired the event.
	 */
	public final void trigger(T eventData) {
		try {
			execute(eventData);
		} catch(Exception exc) {
			Shell shell = context.get(Shell.class);
			if(null != shell && !shell.isDisposed()) {
				// Events are fired from worker threads, so the dialog opens on the UI thread.
				shell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openError(shell, Messages.safeEventHandler0,
								Messages.safeEventHandler1 + exc.toString());
					}
				});
			}
			
			// A context without a logger skips logging; the stack trace is still printed.
			Logger logger = context.get(Logger.class);
			if(null != logger) {
				logger.severe(Messages.safeEventHandler2 + exc.toString());
			}
			
			exc.printStackTrace();
		}
	}
	
	protected abstract void execute(T eventData);

}
