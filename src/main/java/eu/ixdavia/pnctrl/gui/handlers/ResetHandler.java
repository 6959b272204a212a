/*
 * Resets a device to factory defaults through the DCP controller after asking the user. canExecute
 * allows this only for a selected device whose protocol is not ARP. execute first makes sure a
 * controller exists, possibly by running the SelectDevice command, and then requires a Shell. It
 * asks for an address in an AddressDialog when nothing is selected, or asks for confirmation of
 * the selected device otherwise. The reset runs in a LongRunningOperation. A ResetResultHandler,
 * subscribed to RESET_RESULT before the operation starts, reports the outcome in a dialog, and the
 * operation unsubscribes it once resetToFactoryDef returns.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.gui.SelectionService;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;
import eu.ixdavia.pnctrl.model.Response;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Resets selected AP to factory defaults.
 *
 */
public final class ResetHandler implements Handler
{
    @Override
    public boolean canExecute(final Context context)
    {
        // With no selected device the command is disabled; execute covers that case separately
        // with an address dialog if it is called anyway.
        Device d = context.get(SelectionService.class).getSelections(Device.class).getSelection();
        if (null == d)
        {
            return false;
        }

        // Not supported for ARP AP's
        return !DeviceProtocol.ARP.equals(d.getProtocol());
    }

    @Override
    public void execute(final Context context)
    {
        HelpSystem.INSTANCE.setText(Messages.ResetHandler_0
                + Messages.ResetHandler_1
                + Messages.ResetHandler_2);

        // Get controller
        IDCPController controller = Application.INSTANCE.getDController();
        // A null controller is not fatal: getController lets the user pick a device and reads the
        // controller again, and execute stops only if it is still null.
        if (controller == null)
        {
            // If controller is not initialized ask user to select AP
            controller = getController(context);
            if (controller == null)
            {
                return;
            }
        }

        // Get shell
        if (!context.has(Shell.class))
        {
            // Without a parent Shell no dialog can be shown, so execute stops. This check comes
            // after the controller step, so device selection may already have run.
            return;
        }

        final Shell shell = context.get(Shell.class);

        // Get currently selected device
        final Device currentlySelected = context.get(SelectionService.class).getSelections(Device.class).getSelection();

        if (currentlySelected == null)
        {
            // Ask user what to do and execute if not cancelled...
            final AddressDialog dialog = new AddressDialog(shell);
            // Cancelling the address dialog ends execute without any reset being sent.
            if (dialog.open() == Window.OK)
            {
                // The constructor subscribes the handler at once, so it is registered before the
                // operation starts and can receive a result published while resetToFactoryDef
                // runs.
                final ResetResultHandler handler = new ResetResultHandler(context);
                (new LongRunningOperation(context.get(Shell.class), 200, Messages.resetHandler0)
                {
                    @Override
                    public void doRun()
                    {
                        // The controller is fetched from Application again rather than taken from
                        // the local variable, and the address is read from the already closed
                        // dialog.
                        Application.INSTANCE.getDController().resetToFactoryDef(dialog.getAddress());
                        // Removes this execution's handler so that results of later resets do not
                        // reach it.
                        Application.INSTANCE.unsubscribe(Application.Event.RESET_RESULT, handler);
                    }

                    @Override
                    public void cancel()
                    {
                        // Cancelling the operation is forwarded to the controller's cancel.
                        Application.INSTANCE.getDController().cancel();
                    }
                }).start();
            }
        }
        else
        {
            // Ask user if he is sure and the execute..
            if (confirm(currentlySelected, shell))
            {
                // The same subscribe-then-run pattern as the address branch, here using the
                // selected device's address captured in currentlySelected.
                final ResetResultHandler handler = new ResetResultHandler(context);
                (new LongRunningOperation(context.get(Shell.class), 200, Messages.resetHandler1)
                {
                    @Override
                    public void doRun()
                    {
                        Application.INSTANCE.getDController().resetToFactoryDef(currentlySelected.getAddress());
                        Application.INSTANCE.unsubscribe(Application.Event.RESET_RESULT, handler);
                    }

                    @Override
                    public void cancel()
                    {
                        Application.INSTANCE.getDController().cancel();
                    }
                }).start();
            }
        }
    }

    /**
     * Returns null when the SelectDevice command cannot run. Otherwise it runs the command and
     * returns whatever controller Application holds afterwards, which can still be null.
     */
    private IDCPController getController(final Context context)
    {
        IDCPController controller;

        // We execute "Select Device..." command to engage user interaction
        if (Commands.INSTANCE.canExecute("SelectDevice", context))
        {
            Commands.INSTANCE.execute("SelectDevice", context);
            controller = Application.INSTANCE.getDController();
        }
        else
        {
            controller = null;
        }

        return controller;
    }

    /**
     * Builds the prompt from the station name and the address, each followed by a newline, and
     * returns the user's answer from Dialogs.openConfirm.
     */
    private boolean confirm(final Device device, final Shell parent)
    {
        // Construct warning message
        final String name = device.getStationName();
        final Address address = device.getAddress();

        return Dialogs.openConfirm(parent, Messages.resetHandler2,
                Messages.resetHandler3
                        + Messages.resetHandler4 + name + "\n" //$NON-NLS-1$
                        + Messages.resetHandler6 + address + "\n" //$NON-NLS-1$
                        + Messages.resetHandler8);
    }

    /**
     * Ensures execution of GUI code in the right thread.
     *
     */
    private class ResetResultHandler extends SafeEventHandler<Response>
    {
        /**
         * Kept so the Shell is looked up when the event arrives, not when the handler is built.
         */
        private final Context context;

        /**
         * Creating the handler registers it for RESET_RESULT, and the code that creates it must
         * make the matching unsubscribe call.
         */
        public ResetResultHandler(final Context context)
        {
            super(context);
            this.context = context;
            Application.INSTANCE.subscribe(Application.Event.RESET_RESULT, this);
        }

        /**
         * syncExec runs the dialog on the display thread and blocks the calling thread until the
         * runnable ends, which includes the user closing the modal dialog.
         */
        @Override
        protected void execute(final Response eventData)
        {
            final Shell shell = context.get(Shell.class);
            shell.getDisplay().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    // Any status other than SUCCESS shows a warning with the response's message
                    // appended.
                    if (eventData.getStatus() == Response.Status.SUCCESS)
                    {
                        MessageDialog.openInformation(shell, Messages.ResetHandler_5, Messages.ResetHandler_6);
                    }
                    else
                    {
                        MessageDialog.openWarning(shell, Messages.ResetHandler_8, Messages.ResetHandler_9
                                + eventData.getMessage());
                    }
                }
            });
        }
    }
}
