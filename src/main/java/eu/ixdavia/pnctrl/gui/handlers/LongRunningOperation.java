package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.model.Progress;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is used to execute code in a background thread.
 * If the work is still running after the given delay, a modal dialog
 * titled with the given name and offering a cancel button is shown
 * until the work ends.
 * <p>Constructor takes parent shell of the window to be blocked.</p>
 */
public abstract class LongRunningOperation implements Runnable {
    /**
     * Minimum milliseconds between two progress polls.
     */
    private static final int UPDATE_PROGRESS_INTERVAL = 100;
    private final Shell shell;
    private final int delay;
    private final String userText;
    private Dialog dialog;
    private Thread theThread;
    private String jobId;
    /**
     * Written on the UI thread when the dialog is built and read by the dialogKill thread.
     */
    private volatile Label userLabel;
    /**
     * Zero makes the first poll happen at once.
     */
    private long updateProgressTime = 0;
    private final Logger logger = Application.getLogger(getClass().getPackage().getName());



    /**
     * Constructor that parent window to dislay modal dialog
     * @param parent pass targte shell here
     * @param dialogDelayMS delay in milliseconds before dialog is displayed
     * @param name name to be displayed on blocking Dialog. Used as dialog title.
     */
    public LongRunningOperation(Shell parent, int dialogDelayMS, String name) {
        this.shell = parent;
        this.delay = dialogDelayMS;
        this.userText = name;
    }

    /**
     * Specify the jobID param if updating progress and time remaining
     * is required.
     * @param jobId the jobId string
     */
    public void observeProgress(String jobId) {
        this.jobId = jobId;
    }

    /**
     * Must be implemented in subclass. The code here will be executed in a thread separate
     * from the UI thread.
     * <p>Note. This is NOT the main run() method from the <code>runnable</code> interface.</p>
     */
    public abstract void doRun();
   
    /**
     * Exceptions from doRun are logged and swallowed, so the thread ends normally and dialogKill
     * still closes the dialog.
     */
    @Override
    public final void run() {
        try {
            doRun();
        } catch (Exception exc) {
            logger.severe("Exception thrown from Long Running Operation: " + exc.toString());
            exc.printStackTrace();
        }        
    }

    /**
     * Must be implemented in subclass. THe code implemented here will be called when
     * user clicks on cancel button on the modal dialog.
     */
    public abstract void cancel();
    
    /**
     * Start the thread, display a dialog after <code>delay</code> milliseconds.
     */
    public final void start() {
        // Blocks the calling thread for delay ms. If the work finishes within that time, no dialog
        // is shown.
        theThread = new Thread(this);
        theThread.start();

        try {
           
            // An interrupted wait returns without a dialog while the work keeps running.
            TimeUnit.MILLISECONDS.sleep(delay);
            
        } catch (InterruptedException exc) {
            // interrupted while waiting
            return;
        }
        
        if (theThread.isAlive()) {
            // The dialog is assigned before dialogKill starts, so a close posted by killDialog
            // finds it. If the work ends between isAlive and open, the posted close runs inside
            // open's event loop.
            this.dialog = new CancelDialog();
            dialogKill.start();
            // Opens a blocking modal dialog, so start returns only after the dialog closes.
            dialog.open();    
        }
    }

    private final void updateProgress() {
        // Polls only when a jobId is set and at least 100 ms have passed since the last poll.
        if (null != jobId && updateProgressTime + UPDATE_PROGRESS_INTERVAL < System.currentTimeMillis()) {
            if (!shell.isDisposed() && null != userLabel && !userLabel.isDisposed()) {
                updateProgressTime = System.currentTimeMillis();
                Progress progress = Progress.getJobProgress(jobId);
                if (progress != null) {
                    String desc = progress.getStateDescription();
                    int remTime = progress.getRemainingSeconds();
                    int donePerc = progress.getDonePercent();
                    StringBuilder builder = new StringBuilder(desc);
                    if (remTime != -1) {
                        // For example, 3725 s gives 1 h 2 min 5 s. Exactly 3600 s falls through to
                        // 60 min 0 s, and 0 s appends nothing.
                        if (remTime > 3600) {
                            int hours = remTime / 3600;
                            remTime = remTime % 3600;
                            int minutes = remTime / 60;
                            remTime = remTime % 60;
                            builder.append(String.format(
                                    Messages.LongRunningOperation_1,
                                    hours, minutes, remTime));
                        } else if (remTime > 60) {
                            int minutes = remTime / 60;
                            remTime = remTime % 60;
                            builder.append(String.format(
                                    Messages.LongRunningOperation_2,
                                    minutes, remTime));
                        } else if (remTime > 0) {
                            builder.append(String.format(
                                    Messages.LongRunningOperation_3, remTime));
                        }
                    } else {
                        if (donePerc >= 0 && donePerc <= 100) {
                            builder.append(String.format(
                                    Messages.LongRunningOperation_4, donePerc));
                        }
                    }
                    final String newLabelText = builder.toString();
                    // This runs on the dialogKill thread, so the label is set on the UI thread.
                    shell.getDisplay().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog may have closed since the poll.
                            if (!userLabel.isDisposed()) {
                                userLabel.setText(newLabelText);
                            }
                        }
                    });
                }
            } else if (null != userLabel) {
                // Once the shell or label is gone, polling is switched off for good; a label not
                // made yet is waited for. (MAX_VALUE - 100) + 100 equals MAX_VALUE, which never
                // falls below the clock and does not overflow.
                updateProgressTime = Long.MAX_VALUE - 100;
            }
            
        }
    }

    /**
     * The close is posted to the UI thread and skipped once the parent shell is disposed.
     */
    private void killDialog() {
        if (!shell.isDisposed()) {
            shell.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        dialog.close();
                    }
                }
            });
        }
    }
    
    /**
     * Overrides createContents, not createDialogArea, so there is no standard button bar. The only
     * button is the custom cancel below.
     */
    private class CancelDialog extends Dialog {
        public CancelDialog() {
            super(shell);
        };

        @Override
        protected Control createContents(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            GridLayout gridLayout = new GridLayout();        
            gridLayout.marginLeft = 10;
            gridLayout.marginRight = 10;
            composite.setLayout(gridLayout);
            getShell().setText(userText);
        
            Label label = new Label(composite, SWT.NONE);
            GridData gData = new GridData(GridData.FILL_HORIZONTAL);
            gData.minimumWidth = 200; 
            label.setLayoutData(gData);
            label.setText(Messages.longRunningOp0);
            userLabel = label;
            
            ProgressBar bar = new ProgressBar(composite, SWT.INDETERMINATE);
            bar.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            Button button = new Button(composite, SWT.PUSH);
            button.setText(Messages.longRunningOp1);
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent evt) {
                    // The work is told to stop first, then the dialog closes. The worker may still
                    // be running when it does.
                    cancel();
                    cancelPressed();
                }
            });
            button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));           

            // Closing the window from its title bar also cancels the work.
            getShell().addListener(SWT.Close, new Listener() {                
                @Override
                public void handleEvent(Event event) {
                    cancel();
                }
            });
            
            // First progress update, made on the UI thread once userLabel exists.
            updateProgress();
            return composite;

        }
    }
    
    /**
     * Polls every 20 ms while the worker lives, refreshing progress, then closes the dialog. An
     * interrupt ends the loop early and also closes the dialog.
     */
    private final Thread dialogKill = new Thread() {
        public void run() {
            while(theThread.isAlive()) {
                try {
                    TimeUnit.MILLISECONDS.sleep(20);
                    updateProgress();
                    continue;
                } catch(InterruptedException exc) {
                    //ignore
                }
                break;                
            }
            killDialog();
        }
    };
}
