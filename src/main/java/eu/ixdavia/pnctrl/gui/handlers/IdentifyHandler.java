/*
 * Runs the Identify command. It shows context help, makes sure a DCP controller exists, asks the
 * user for a filter in CreateFilterDialog, and on OK runs the controller's identify inside a
 * LongRunningOperation. The device list is wrapped with the filter in a SearchResult and published
 * as an IDENTIFY_RESULTS application event. Cancelling the progress dialog cancels the controller.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.SearchResult;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Shell;

public final class IdentifyHandler implements Handler {

    @Override
    public boolean canExecute(Context context) {
        return true; // no requirements -  can always be executed
    }

    @Override
    public void execute(Context context) {
        HelpSystem.INSTANCE.setText(HelpUtils.contextHelpForMenuItem(
                HelpUtils.MenuItem.SEARCH_PROFINET,
                Messages.IdentifyHandler_1 + Messages.IdentifyHandler_2 + Messages.IdentifyHandler_3 + Messages.IdentifyHandler_4 + Messages.IdentifyHandler_5 + Messages.IdentifyHandler_6 + Messages.IdentifyHandler_7 + Messages.IdentifyHandler_8
                        + Messages.IdentifyHandler_9 + Messages.IdentifyHandler_10));

        // Ensure interface selection
        IDCPController controller = Application.INSTANCE.getDController();
        // With no controller set, the SelectDevice command is tried; if it cannot run or leaves no
        // controller, execute ends without any message.
        if (controller == null) {
            controller = getController(context);
            if (controller == null)
                return ; // cannot get selection
        }

        if (!context.has(Shell.class)) return ; // cannot proceed with no window

        final CreateFilterDialog dialog = new CreateFilterDialog(context
                .get(Shell.class));
        if (dialog.open() == Dialog.OK) {
            // The progress dialog appears only if identify is still running after 200 ms; start
            // blocks until then, or until the modal dialog closes.
            new LongRunningOperation(context.get(Shell.class), 200,
                    Messages.identifyHandler0) {
                @Override
                public void doRun() {
                    Filter filter = dialog.getFilter();
                    // Fetched again from Application on the worker thread rather than using the
                    // local controller.
                    List<Device> devices = Application.INSTANCE.getDController().identify(
                            filter);
                    SearchResult searchResult = new SearchResult(devices, filter);
                    Application.INSTANCE.fire(Application.Event.IDENTIFY_RESULTS,
                            searchResult);
                }
                @Override
                public void cancel() {
                    Application.INSTANCE.getDController().cancel();
                }
            }.start();
        }
    }

    /*
     * Ensure that interface is selected. If not, select it.
     */
    private IDCPController getController(Context context) {
        // Returns null when SelectDevice cannot run in this context; otherwise returns the
        // controller afterwards, which may still be null if no interface was chosen.
        if (Commands.INSTANCE.canExecute("SelectDevice", context)) {
            Commands.INSTANCE.execute("SelectDevice", context);
            return Application.INSTANCE.getDController();
        }
        return null;
    }
}
