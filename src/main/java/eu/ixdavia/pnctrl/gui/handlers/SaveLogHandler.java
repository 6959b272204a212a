/*
 * Writes the text of the status log to a file the user chooses. It is enabled only while a
 * non-empty log exists in the context.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.FileNameSuggestion;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public final class SaveLogHandler implements Handler {

	@Override
	public boolean canExecute(Context context) {
		// The && short-circuits, so isEmpty is called only after the log is known to be present.
		return 	context.has(StatusLog.class) &&
				!context.get(StatusLog.class).isEmpty();
	}

	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE.setText(Messages.saveLogHandler_0 + Messages.saveLogHandler_1 +
									Messages.saveLogHandler_2 + Messages.saveLogHandler_3 + Messages.saveLogHandler_4);
		FileDialog dialog = new FileDialog(context.get(Shell.class), SWT.SAVE);
		dialog.setFilterExtensions(FileNameSuggestion.STATUS_LOG.createFilterList());
		dialog.setFileName(FileNameSuggestion.STATUS_LOG.suggest());
		dialog.setFilterNames(FileNameSuggestion.STATUS_LOG.createFilterNameList());
		dialog.setOverwrite(true);

		// A null path means the dialog was cancelled.
		String path = dialog.open();
		if(null != path) {
			try {
				// FileWriter encodes with the platform default charset. The finally block closes
				// the writer even when write throws.
				FileWriter writer = new FileWriter(new File(path));
				try { writer.write(context.get(StatusLog.class).getText()); } finally { writer.close(); }
			} catch(IOException e) {
				// Failures to open, write or close the file all end up here, and the user sees the
				// exception message.
				MessageDialog.openError(context.get(Shell.class),
										Messages.saveLogHandler3, Messages.saveLogHandler4 + e.getMessage());
			}
		}
	}
}
