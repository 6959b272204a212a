/*
 * Runs the batch wizard and, if the user finishes it and chooses to run afterwards, sends the
 * requests of the saved batch file to the device controller in the background. execute opens the
 * wizard dialog and makes sure a controller exists, asking the user to pick an interface if
 * needed. It then loads and duplicate-checks the batch, asks for confirmation when the preference
 * says so, and only then starts a long-running operation. That operation and its cancel method
 * share a volatile flag, so cancelling stops further requests from being sent.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.app.IPreferences;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.GuiPreferences;
import eu.ixdavia.pnctrl.model.BatchRequest;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Responsible for showing the batch wizard and dealing with the results of that
 * action.
 * 
 */
public final class BatchWizardHandler implements Handler {

	@Override
	public boolean canExecute(Context c) {
		// Always enabled; the missing-controller case is handled inside execute instead.
		return true;
	}

	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE
				.setText(Messages.BatchWizardHandler_0
						+ Messages.BatchWizardHandler_1
						+ Messages.BatchWizardHandler_2
						+ Messages.BatchWizardHandler_3
						+ Messages.BatchWizardHandler_4
						+ Messages.BatchWizardHandler_5
						+ Messages.BatchWizardHandler_6
						+ Messages.BatchWizardHandler_7
						+ Messages.BatchWizardHandler_8
						+ Messages.BatchWizardHandler_9);
		BatchRequestWizard wizard = new BatchRequestWizard(context);
		WizardDialog wdialog = new MWizardDialog(
				context.get(Shell.class), wizard);
		// create() builds the dialog shell and pages before open() shows them.
		wdialog.create();
		// Nothing is sent unless the wizard was finished and asked to run afterwards.
		if (Window.OK == wdialog.open() && wizard.executeAfterSave()) {
			// The loop never repeats: every path ends in a break, so it only serves as a block
			// that any failed step can leave early.
			while (true) { // complete the wizard
				IDCPController controller = Application.INSTANCE
						.getDController();
				// Without a controller the user gets a status message and is offered interface
				// selection; if still none results, nothing is sent.
				if (null == controller) {
					Application.INSTANCE.fire(Application.Event.STATUS,
							Messages.batchWizardH0);
					if (!queryIface(context)) { // no interface chosen, give up
						break;
					}
					controller = Application.INSTANCE.getDController();
				}
				final BatchRequest batch = new BatchRequest(
						LoadBatchHandler.PARSER);
				// The batch is read back from the file the wizard saved, not taken from the
				// wizard's memory.
				batch.load(wizard.getPath());
				// A false result from the duplicate check aborts the run before any request is
				// sent.
				if (!LoadBatchHandler.checkDuplicates(context, batch)) {
					break;
				}
				IPreferences prefs = Preferences.INSTALLATION_SCOPE;
				// Confirmation is asked only while this installation-scope preference is set;
				// ticking the toggle clears it, so later runs skip the dialog.
				if (prefs.get(GuiPreferences.P_CONFIRM_SET)) {
					MessageDialogWithToggle confirmation = Dialogs
							.openConfirmWithToggle(
									Display.getCurrent().getActiveShell(),
									Messages.SetStationNameDialog_4,
									Messages.SetStationNameDialog_5,
									Messages.SetStationNameDialog_6, false);
					// Any return code other than OK, such as closing the dialog, cancels the run.
					if (IDialogConstants.OK_ID != confirmation
							.getReturnCode()) {
						break;
					}
					if (confirmation.getToggleState()) {
						prefs.set(GuiPreferences.P_CONFIRM_SET,
								false);
					}
				}
				new LongRunningOperation(context.get(Shell.class), 200,
						Messages.batchWizardH1) {
					// Shared by cancel and doRun; volatile so that a change made in cancel is seen
					// by the sending loop.
					private volatile boolean doContinue = true;

					@Override
					public void doRun() {
						// The result handler exists before any request goes out; it is disabled
						// and reports after the loop, whether all requests were sent or the loop
						// stopped early.
						SetResultHandler handler = new SetResultHandler(context,
								false);
						for (BatchRequest.Request request : batch) {
							Filter req = request.getRequest();
							// clear the device role before sending the request
							req.set(Device.DEVICEROLE, null);
							if (!doContinue) {
								break;
							}
							// The controller is fetched again for each request rather than reusing
							// the one checked before the operation started.
							Application.INSTANCE.getDController().set(
									request.getTarget(), req);
						}
						handler.disable();
						handler.report();
					}

					@Override
					public void cancel() {
						synchronized (this) {
							doContinue = false;
						}
						// Besides stopping the loop, this also asks the controller itself to
						// cancel.
						Application.INSTANCE.getDController().cancel();
					}
				}.start();
				break;
			}
		}
	}

	/**
	 * Runs the select-device command in the caller's context when it is executable (checked
	 * against the root context). Returns whether a controller exists afterwards, or false if the
	 * command cannot run.
	 */
	private boolean queryIface(Context context) {
		if (Commands.INSTANCE.canExecute(Commands.SELECT_DEVICE)) {
			Commands.INSTANCE.execute(Commands.SELECT_DEVICE,
					context);
			return Application.INSTANCE.getDController() != null;
		}
		return false;
	}

}
