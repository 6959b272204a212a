/*
 * Command handler that opens SetIPDialog for the selected device and sends the resulting set
 * request in the background. canExecute needs a selected device that does not use the ARP
 * protocol. execute obtains a controller, opens the dialog, and on OK subscribes a
 * SetResultHandler before running the set as a long-running operation, so results published during
 * the set are captured and shown.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.gui.SelectionService;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

public final class SetIPHandler implements Handler {

	/* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.Handler#canExecute(eu.ixdavia.pnctrl.gui.handlers.Context)
	 */
	@Override
	public boolean canExecute(Context context) {
		Device selection = context.get(SelectionService.class).getSelections(Device.class).getSelection();
		if ( null == selection ) {
			return false;
		} else {
			return ! DeviceProtocol.ARP.equals(selection.getProtocol());
		}
	
	}

	/* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.Handler#execute(eu.ixdavia.pnctrl.gui.handlers.Context)
	 */
	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE.setText(	Messages.SetIPHandler_0  +
									Messages.SetIPHandler_1 +
									Messages.setHandler_2 +
									Messages.setHandler_3+
									Messages.setHandler_4+
									Messages.setHandler_5+
									Messages.setHandler_6+
									Messages.setHandler_7+
									Messages.setHandler_8+
									Messages.setHandler_9+
									Messages.setHandler_10+
									Messages.setHandler_11+
									Messages.setHandler_12);
		
		// With no controller yet, getController tries the SelectDevice command and reads the
		// controller again; if it is still null nothing happens.
		IDCPController controller = Application.INSTANCE.getDController();
		if ( controller == null ) {
			controller = this.getController(context);
			if ( controller == null ) {
				return;
			}
		}
		
		if ( ! context.has(Shell.class) )
			return;
		Device currentlySelected = context.get(SelectionService.class).getSelections(Device.class).getSelection();
		
		CanvasContents contents = context.get(CanvasContents.class);
		// The selection may be null, and without canvas contents the dialog gets no domain and
		// skips its duplicate IP check.
		final SetIPDialog dialog = new SetIPDialog(context.get(org.eclipse.swt.widgets.Shell.class),currentlySelected,contents == null ? null : contents.allDevices());
		if ( dialog.open() == IDialogConstants.OK_ID ) {
			// Created before the operation starts because its constructor subscribes to set
			// results; disable unsubscribes once set has returned.
			final SetResultHandler handler = new SetResultHandler(context, true);
			new LongRunningOperation(context.get(Shell.class), 200, Messages.setHandler0) {
				
				/* (non-Javadoc)
				 * @see eu.ixdavia.pnctrl.gui.handlers.LongRunningOperation#doRun()
				 */
				@Override
				public void doRun() {
					Application.INSTANCE.getDController().set(dialog.getAddress(),dialog.getFilter());
					handler.disable();
				}

				/* (non-Javadoc)
				 * @see eu.ixdavia.pnctrl.gui.handlers.LongRunningOperation#cancel()
				 */
				@Override
				public void cancel() {
					Application.INSTANCE.getDController().cancel();
				}
			}.start();
		}
	}
	
	
	
	/**
	 * Returns null when SelectDevice cannot run; otherwise whatever controller the application
	 * holds after that command ran, which may also be null.
	 */
	private IDCPController getController(Context context) {
		if (Commands.INSTANCE.canExecute("SelectDevice", context)) {
			Commands.INSTANCE.execute("SelectDevice", context);
		} else {
			return null;
		}
		return Application.INSTANCE.getDController();
	}

}
