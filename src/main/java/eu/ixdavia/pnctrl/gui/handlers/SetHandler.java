package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.gui.SelectionService;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Command handler that builds a set request for the selected device and runs it as a long-running
 * operation.
 */
public class SetHandler implements Handler {

    @Override
    public boolean canExecute(final Context context) {
        // Enabled only when a device is selected and that device is not an ARP entry.
        Device selection = context.get(SelectionService.class).getSelections(Device.class).getSelection();
        if (null == selection)
            return false;
        if (DeviceProtocol.ARP.equals(selection.getProtocol()))
            return false;
        return true;
    }

    @Override
    public void execute(final Context context) {
        HelpSystem.INSTANCE.setText(Messages.setHandler_0+Messages.setHandler_1+
        							Messages.setHandler_2+Messages.setHandler_3+
        							Messages.setHandler_4+Messages.setHandler_5+
        							Messages.setHandler_6+Messages.setHandler_7+
        							Messages.setHandler_8+Messages.setHandler_9+
        							Messages.setHandler_10+Messages.setHandler_11+
        							Messages.setHandler_12
        );
        // Without a controller, the SelectDevice command is tried first; if no controller results,
        // the handler returns without showing anything.
        IDCPController controller = Application.INSTANCE.getDController();
        if (controller == null) {
            controller = getController(context);
            if (controller == null)
                return;
        }
        // The dialog and the operation both need a shell; without one nothing happens.
        if (!context.has(Shell.class))
            return;
        Device currentlySelected = context.get(SelectionService.class).getSelections(Device.class).getSelection();
        CanvasContents contents = context.get(CanvasContents.class);
        // Passes all canvas devices to the dialog, or null when there is no canvas.
        final CreateSetReqDialog dialog = new CreateSetReqDialog(context.get(Shell.class), currentlySelected,  contents == null ? null : contents.allDevices());
        if (dialog.open() == Window.OK) {
            final SetResultHandler handler = new SetResultHandler(context, true);
            LongRunningOperation operation = new LongRunningOperation(context.get(Shell.class),
                    200, Messages.setHandler0) {

                @Override
                public void doRun() {
                    // Reads the controller from Application again when it runs, not the local
                    // variable checked above.
                    Application.INSTANCE.getDController().set(dialog.getAddress(), dialog.getFilter());
                    // The result handler is disabled only after set() has returned.
                    handler.disable();
                }

                @Override
                public void cancel() {
                    Application.INSTANCE.getDController().cancel();
                }

            };
            operation.start();
        }
    }

    /**
     * Returns null when SelectDevice cannot run in this context.
     */
    private IDCPController getController(Context context) {
        if (Commands.INSTANCE.canExecute("SelectDevice", context)) {
            Commands.INSTANCE.execute("SelectDevice", context);
            return Application.INSTANCE.getDController();
        }
        return null;
    }

}
