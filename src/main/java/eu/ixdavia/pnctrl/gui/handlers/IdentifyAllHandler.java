/*
 * Searches for all devices in the background and publishes them as a DISCOVERY_MADE event wrapping
 * a SearchResult. It first pushes the context help for the search-all menu item to HelpSystem. If
 * no controller exists yet, it reports a status and runs the SelectDevice command to pick one,
 * then aborts if there is still none. It can always execute.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.SearchResult;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Handler implementing the identify all command
 */
public final class IdentifyAllHandler implements Handler {

    @Override
    public boolean canExecute(final Context context) {
        // The command is always enabled; a missing controller is handled inside execute.
        return true;
    }

    @Override
    public void execute(final Context context) {
        // The help is shown even if the search is aborted below.
        HelpSystem.INSTANCE.setText(HelpUtils.contextHelpForMenuItem(HelpUtils.MenuItem.SEARCH_ALL,
                Messages.IdentifyAllHandler_1 +
                Messages.IdentifyAllHandler_2 +
                Messages.IdentifyAllHandler_3 +
                Messages.IdentifyAllHandler_4 +
                Messages.IdentifyAllHandler_5 +
                Messages.IdentifyAllHandler_6));
        IDCPController controller = Application.INSTANCE.getDController();
        if (controller == null) {
            // The status goes out before the selection command, so the user sees why it appears.
            Application.INSTANCE.fire(Application.Event.STATUS, Messages.identifyAllHandler0);
            // Returns at once when SelectDevice cannot run or leaves no controller; nothing is
            // searched.
            if (!queryIface(context)) {
                return;
            }
            controller = Application.INSTANCE.getDController();
        }
        // The shell comes from the context; doRun holds the work and cancel stops it.
        new LongRunningOperation(context.get(Shell.class),
                200,
                Messages.identifyAllHandler1) {
            @Override
            public void doRun() {
                // The controller is looked up again on the worker side, and all found devices go
                // into one SearchResult.
                final List<Device> devices = Application.INSTANCE.getDController().identifyAll();
                final SearchResult searchResult = new SearchResult(devices);
                Application.INSTANCE.fire(Application.Event.DISCOVERY_MADE, searchResult);
            }

            @Override
            public void cancel() {
                // Cancelling goes to the same controller that runs identifyAll.
                Application.INSTANCE.getDController().cancel();
            }
        }.start();
    }

    /** Asks for the network interface selection */
    private boolean queryIface(final Context context) {
        // True only if SelectDevice is executable and, after running it, a controller exists.
        if (Commands.INSTANCE.canExecute("SelectDevice")) { //$NON-NLS-1$
            Commands.INSTANCE.execute("SelectDevice", context); //$NON-NLS-1$
            return Application.INSTANCE.getDController() != null;
        }
        return false;
    }
}
