/*
 * Reads data from a device through the application's controller, and is enabled only when a device
 * is selected whose protocol is not ARP. execute sets the help text, makes sure a controller
 * exists, then either reads everything from the selected device or asks a SelectOptionsDialog for
 * the address and properties. The dialog is used when nothing is selected or the context holds a
 * CustomGetHandler. The read runs as a cancellable LongRunningOperation while a GetResultsHandler
 * listens for GET_RESULTS and reports an empty result.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.gui.SelectionService;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;
import eu.ixdavia.pnctrl.model.GetResult;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public final class GetHandler implements Handler {

	@Override
	public boolean canExecute(final Context context) {
		final Device selection = context.get(SelectionService.class).getSelections(Device.class).getSelection();
		if (null == selection) return false;
		return !DeviceProtocol.ARP.equals(selection.getProtocol());
	}

	@Override
	public void execute(final Context context) {
		HelpSystem.INSTANCE.setText(Messages.GetHandler_0
				                   +Messages.GetHandler_1
				                   +Messages.GetHandler_2
				                   +Messages.GetHandler_3
				                   +Messages.GetHandler_4
				                   +Messages.GetHandler_5
				                   +Messages.GetHandler_6
				                   +Messages.GetHandler_7
				                   +Messages.GetHandler_8);
		
		IDCPController ctrl = Application.INSTANCE.getDController();
		
		// Without a controller, the SelectDevice command is run when it can be, and the controller
		// is fetched again; if there still is none, nothing happens.
		if(ctrl == null && (ctrl= getController(context)) == null)
			return;
		
		if (!context.has(Shell.class)) return;
		
		final Address address;
		final List<DataObject.Property<?>> properties;
		final Device currentlySelected = context.get(SelectionService.class).getSelections(Device.class).getSelection();
		
		if(currentlySelected == null || context.has(CustomGetHandler.class)){
			final SelectOptionsDialog dialog = new SelectOptionsDialog(context.get(Shell.class), currentlySelected);
			if (Window.OK != dialog.open()) return;
			address = dialog.getAddress();
			properties = dialog.getSelection();
		}else{
			address = currentlySelected.getAddress();
			// A null property list makes the operation call getAll instead of get.
			properties = null;
		}
		//Subscribed only while the operation runs.
		final GetResultsHandler resultsHandler = new GetResultsHandler(context);
		Application.INSTANCE.subscribe(Application.Event.GET_RESULTS, resultsHandler);
		new LongRunningOperation(context.get(Shell.class), 200, Messages.getHandler0){
			@Override public void doRun() {
				// The controller is looked up again from Application here rather than taken from
				// the local variable checked above.
				if(properties == null)
					Application.INSTANCE.getDController().getAll(address);
				else
					Application.INSTANCE.getDController().get(address, properties);
			}
			@Override public void cancel() {
				Application.INSTANCE.getDController().cancel();
			}
		}.start();
		Application.INSTANCE.unsubscribe(Application.Event.GET_RESULTS, resultsHandler);
	}
	
	private IDCPController getController(final Context context){
		if(Commands.INSTANCE.canExecute("SelectDevice",context)){//$NON-NLS-1$
			Commands.INSTANCE.execute("SelectDevice", context);//$NON-NLS-1$
			return Application.INSTANCE.getDController();
		}
		return null;
	}
	
	/**
	 * Opens an information dialog when a GET_RESULTS event carries an empty result; non-empty
	 * results are ignored here.
	 */
	private static class GetResultsHandler extends SafeEventHandler<GetResult> {

		public GetResultsHandler(final Context context) {
			super(context);
			this.context = context;
		}

		private final Context context;
		
		@Override
		protected void execute(final GetResult evtData) {
			if (evtData.isEmpty()) {
				final Shell shell = context.get(Shell.class);
				// asyncExec queues the dialog on the shell's display, so it opens on the UI thread
				// whichever thread delivers the event.
				shell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openInformation(shell, Messages.GetHandler_9, Messages.GetHandler_10);
					}
				});
			}
		}
		
	}

}
