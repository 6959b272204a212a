package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.gui.SelectionService;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;

import org.eclipse.swt.widgets.Shell;

/**
 * Opens a dialog performing a signal action, presenting the user interface for
 * signalling.
 * 
 */
public class CustomSignalHandler implements Handler {

	@Override
	public boolean canExecute(Context context) {
		// Always enabled; a missing controller is handled in execute.
		return true;
	}

	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE.setText(Messages.CustomSignalHandler_0 + Messages.CustomSignalHandler_1);

		// Without a controller, the device selection command is offered first; if it does not
		// yield one, nothing opens.
		IDCPController dcpController = Application.INSTANCE.getDController();
		if (dcpController == null) {
			dcpController = getController(context);
			if (dcpController == null) {
				return;
			}
		}
		// The dialog takes its parent Shell from the context, so without a Shell it cannot be
		// built.
		if (!context.has(Shell.class))
			return;

		Device selection = context.get(SelectionService.class)
		        .getSelections(Device.class).getSelection();
		// Only a non-ARP selected device presets the dialog's address.
		if (null != selection && DeviceProtocol.ARP.equals(selection.getProtocol())) {
			selection = null; // ARP devices are not used as a preset
		}
		CustomSignalDialog dialog = new CustomSignalDialog(context,
		        selection == null ? null : selection.getAddress());
		dialog.open();
	}

	/**
	 * Runs the device selection command to obtain a controller.
	 * 
	 * @param context
	 * @return null if not ready to work after the call, or the instance of
	 *         controller
	 */
	private IDCPController getController(Context context) {
		// Returns null both when the command cannot run and when running it leaves no controller.
		if (Commands.INSTANCE.canExecute("SelectDevice", context)) {
			Commands.INSTANCE.execute("SelectDevice", context);
			return Application.INSTANCE.getDController();
		}
		return null;
	}
}
