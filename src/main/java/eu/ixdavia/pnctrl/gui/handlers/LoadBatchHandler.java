/*
 * Loads a batch of set requests from an XML file and either hands it to the BatchWizard for
 * editing or sends it to the devices. execute makes sure a DCP controller exists, lets the user
 * pick and load the file, and asks in WhatsNextDialog whether to edit or execute. For execution it
 * runs checkDuplicates and an optional confirmation, then a LongRunningOperation that calls the
 * controller's set for each request. checkDuplicates is public and static; it checks station names
 * and IP addresses within the batch and against the canvas devices, and reports the first clash in
 * an error dialog.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.app.IPreferences;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RequestParserImpl;
import eu.ixdavia.pnctrl.gui.GuiPreferences;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.BatchRequest;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.RequestParser;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class LoadBatchHandler implements Handler {

    /**
     * One shared parser, passed to every BatchRequest this handler creates.
     */
    public final static RequestParser PARSER = new RequestParserImpl();

    public LoadBatchHandler() {
    }

    /**
     * Returns true when there is no clash, and false after showing an error for the first clash
     * found. Each request is compared with every other request, then with every canvas device
     * whose address differs from the request's target. Example: two requests both naming station
     * plc-a fail at the first request; a request assigning an IP already held by another canvas
     * device also fails.
     */
    public static boolean checkDuplicates(Context context, BatchRequest batch) {
        // May be null; then only clashes within the batch are checked.
        CanvasContents contents = context.get(CanvasContents.class);

        for (BatchRequest.Request req : batch) {
            Address checkAddress = req.getTarget();
            Filter props = req.getRequest();
            String checkName = props.get(Device.STATIONNAME);
            Address checkIP = null;
            IPParameters ipparams = props.get(Device.IPPARAM);

            if (ipparams != null) {
                checkIP = ipparams.getAddress();

                // An all-zero IP in the request counts as no IP, so such a request never clashes
                // on address.
                if (IPParameters.ZERO_IP.equals(checkIP)) {
                    checkIP = null;
                }
            }

            for (BatchRequest.Request other : batch) {
                // Compares by identity, so a request is skipped only against itself; two equal
                // entries are still compared with each other.
                if (other == req) {
                    continue;
                }
                Filter otherFilter = other.getRequest();
                // The name clash is checked first; the IPs of the same pair are compared only when
                // the names do not match.
                if (checkName != null && checkName.equals(otherFilter.get(Device.STATIONNAME))) {
                    MessageDialog.openError(Display.getCurrent()
                            .getActiveShell(), Messages.LoadBatchHandler_8,
                            String.format(Messages.LoadBatchHandler_9+Messages.LoadBatchHandler_10
                                    + Messages.LoadBatchHandler_11, checkName));
                    return false;
                } else {
                    IPParameters otherIpParams = otherFilter.get(Device.IPPARAM);
                    if (checkIP != null && otherIpParams != null && checkIP.equals(otherIpParams.getAddress())) {
                        MessageDialog.openError(Display.getCurrent()
                                .getActiveShell(), 
                                Messages.LoadBatchHandler_12,
                                String.format(Messages.LoadBatchHandler_13+Messages.LoadBatchHandler_14
                                        + Messages.LoadBatchHandler_15, checkIP.toString()));
                        return false;
                    }
                }
            }

            // With no canvas contents or no device list, only the checks within the batch apply.
            if (contents == null || contents.allDevices() == null)
                {
                    // fine. no devices
                }
            else
                {
                    for (Device device : contents.allDevices()) {
                        // The targeted device may already carry the requested name or IP, so it is
                        // excluded.
                        if (checkAddress.equals(device.getAddress())) {
                            continue;
                        }

                        if (checkName != null && checkName.equals(device.getStationName()))
                            {
                                MessageDialog
                                    .openError(Display.getCurrent().getActiveShell(),
                                               Messages.LoadBatchHandler_16,
                                               String.format(Messages.LoadBatchHandler_17+Messages.LoadBatchHandler_18
                                                       + Messages.LoadBatchHandler_19,
                                                       checkName,
                                                       checkAddress.toString(),
                                                       device.getAddress().toString()));
                                return false;
                            }


                        IPParameters devip = device.getIPParams();
                        if (checkIP != null && devip != null && checkIP.equals(devip.getAddress()))
                            {
                                MessageDialog
                                    .openError(Display.getCurrent().getActiveShell(),
                                               Messages.LoadBatchHandler_20, 
                                               String.format(Messages.LoadBatchHandler_21+Messages.LoadBatchHandler_22
                                                       + Messages.LoadBatchHandler_23,
                                                       checkIP.toString(), 
                                                       checkAddress.toString(),
                                                       device.getAddress().toString()));
                                return false;                            
                            }
                    }
                }
        }
        return true;
    }

    @Override
    public boolean canExecute(Context context) {
        return true;
    }

    @Override
    public void execute(final Context context) {

        HelpSystem.INSTANCE
        .setText(Messages.LoadBatchHandler_0 
        		+ Messages.LoadBatchHandler_1
        		+ Messages.LoadBatchHandler_2 
        		+ Messages.LoadBatchHandler_3
                + Messages.LoadBatchHandler_4);

        // Ensure interface selection
        IDCPController controller = Application.INSTANCE.getDController();
        if (controller == null) {
            // The status message is fired before SelectDevice is offered.
            Application.INSTANCE.fire(Application.Event.STATUS, Messages.loadBatchHandler0);
            if (!queryIface(context)) {
                return;
            } else {
                controller = Application.INSTANCE.getDController();
            }
        }

        FileDialog dialog = new FileDialog(context.get(Shell.class),
                SWT.OPEN);
        // Only XML files are offered in the chooser.
        dialog.setFilterExtensions(new String[] { "*.xml" });
        dialog.setFilterNames(new String[] { "Request configuration (*.xml)" });
        String path = dialog.open();
        // Null means the user cancelled the file chooser.
        if (path == null) {
            return;
        }
        final BatchRequest batch = new BatchRequest(PARSER);
        // load returns the number of requests read; zero ends with an information dialog, and
        // nothing is sent.
        int loaded = batch.load(path);
        if (loaded == 0) {
            MessageDialog.openInformation(context.get(Shell.class),
                    Messages.loadBatchHandler3,
                    Messages.loadBatchHandler4);
            return;
        }

        WhatsNextDialog wndialog = new WhatsNextDialog(context.get(Shell.class), loaded);

        wndialog.open();

        // Execute and edit each set a flag; with neither set, the user cancelled or closed the
        // window.
        if (!(wndialog.isEdit() || wndialog.isExecute()))
            return;

        // Edit is checked before execute, and the batch is passed to the BatchWizard through a
        // child context.
        if (wndialog.isEdit()) {
            Context newContext = context.createChild();
            newContext.set(BatchRequest.class, batch);
            Commands.INSTANCE.execute("BatchWizard", newContext);
            return;
        }

        if (!checkDuplicates(context, batch)) {
            return;
        }

        IPreferences prefs = Preferences.INSTALLATION_SCOPE;
        // Confirms only when the installation preference asks for it. Ticking the toggle turns the
        // confirmation off for later runs, and any result other than OK stops here.
        if (prefs.get(GuiPreferences.P_CONFIRM_SET)) {
            MessageDialogWithToggle confirmation = Dialogs.openConfirmWithToggle(
                    Display.getCurrent().getActiveShell(),
                    Messages.SetStationNameDialog_4,
                    Messages.SetStationNameDialog_5,
                    Messages.SetStationNameDialog_6, false);
            if (Dialog.OK == confirmation.getReturnCode()) {
                if (confirmation.getToggleState()) {
                    prefs.set(GuiPreferences.P_CONFIRM_SET, false);
                }
            } else {
                return;
            }
        }
        // And hit the device
        new LongRunningOperation(context.get(Shell.class), 200,
                Messages.loadBatchHandler7) {
            // Written on the cancel path and read by the worker thread, hence volatile.
            private volatile boolean doContinue = true;

            @Override
            public void doRun() {
                // Created before any request is sent; once the loop ends it is disabled and asked
                // to report.
                SetResultHandler handler = new SetResultHandler(context, false);
                for (BatchRequest.Request request : batch) {
                    Filter req = request.getRequest();
                    // Changes the loaded batch itself, and this runs before the cancel check, so
                    // the first request reached after a cancel also loses its device role even
                    // though it is not sent.
                    req.set(Device.DEVICEROLE, null);
                    // A cancel stops the loop before the next set; a set already under way is
                    // cancelled through the controller instead.
                    if (!doContinue) {
                        break;
                    }
                    Application.INSTANCE.getDController().set(request.getTarget(), req);
                }
                handler.disable();
                handler.report();
            }

            @Override
            public void cancel() {
                synchronized (this) {
                    doContinue = false;
                }
                Application.INSTANCE.getDController().cancel();
            }

        }.start();
    }

    /**
     * Returns true only if SelectDevice can run and leaves a controller set afterwards.
     */
    private boolean queryIface(Context context) {
        if (Commands.INSTANCE.canExecute("SelectDevice")) {
            Commands.INSTANCE.execute("SelectDevice", context);
            return Application.INSTANCE.getDController() != null;

        } else {
            return false;
        }

    }

    /**
     * Asks whether to execute or edit the loaded batch; the choice is read through isExecute and
     * isEdit after open returns.
     */
    private static class WhatsNextDialog extends Dialog {
        private final int entryCount;
        private boolean doExecute;
        private boolean doEdit;

        protected WhatsNextDialog(Shell parentShell, int howManyFound) {
            super(parentShell);
            this.entryCount = howManyFound;
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout());
            // The entry count is placed in front of the message text, for example 5 followed by
            // the text.
            new Label(composite, SWT.WRAP).setText(entryCount
                    + Messages.loadBatchHandler6);
            
            getShell().setText(Messages.loadBatchHandler5);
            return composite;
        }
        
        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            createButton(parent, OK, Messages.LoadBatchHandler_5, true).addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    doExecute = true;
                }
            });
            
            // Edit also uses the OK id, so both buttons close the dialog the same way, and only
            // the flags tell them apart.
            createButton(parent, OK, Messages.LoadBatchHandler_6, false).addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    LoadBatchHandler.WhatsNextDialog.this.doEdit = true;
                }
            });
            
            // Cancel sets neither flag, which execute treats as stop.
            createButton(parent, CANCEL, Messages.LoadBatchHandler_7, false);
        }
        
        public boolean isExecute() {
            return this.doExecute;
        }
       
        public boolean isEdit() {
            return this.doEdit;
        }
    }
}
