package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.app.PKey;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.mapping.AddressPropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.PropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.ValueValidListener;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Response;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;

/**
 * A dialog handling the {@link IDCPController#signal(Address, boolean)} call.
 * Remembers the user's single/multiple and duration settings.
 * 
 */
public final class CustomSignalDialog extends Dialog implements ValueValidListener {

	/** Signal duration minimum, seconds */
	private final static int TIME_MIN_S = 3;
	/** Signal duration changes step, seconds */
	private final static int TIME_DT_S = 3;
	/** Signal duration maximum, seconds */
	private final static int TIME_MAX_S = 60; // 1 minute
	/**
	 * Default signal time is 4 × 3 = 12 s, which lies on the spinner's 3-second step grid between
	 * 3 and 60.
	 */
	private final static int TIME_DEF_S = 4 * TIME_DT_S;
	/** Control's values persistence: signal time */
	private static final PKey<Integer> P_TIME = PKey.makeKey("P_SIGNAL_TIME_S",
	        TIME_DEF_S);
	/** Control's values persistence: single/multiple */
	private static final PKey<Boolean> P_MULTI = PKey.makeKey("P_SIGNAL_MULTI",
	        false);

	/**
	 * The widget starts with a placeholder MAC value; a preset from the constructor or user input
	 * replaces it in createDialogArea.
	 */
	private final PropertyWidget<Address> address = new AddressPropertyWidget(
	        Device.MAC, new Address(Address.AddressType.MAC, new byte[] { 0, 0, 0, 0, 0, 0 }));
	/**
	 * Null when the dialog is opened without a preselected device; then the address widget keeps
	 * its initial value.
	 */
	private final Address preset;
	private Button okButton;
	private Button cancelButton;
	private Spinner spinner;
	private boolean isMultiple;
	private int duration;
	private Composite placeholder;
	/**
	 * Null until OK is first pressed; cancelPressed uses it to decide between stopping a run and
	 * closing the dialog.
	 */
	private SignalExecution execution;
	private final Context context;

	/**
	 * Constructs signal dialog
	 * 
	 * @param context
	 */
	public CustomSignalDialog(Context context) {
		this(context, null);
	}

	/**
	 * Constructs signal dialog pre-filling the address with a specific value
	 * 
	 * @param context
	 * @param address
	 */
	public CustomSignalDialog(Context context, Address address) {
		super(context.get(Shell.class));
		this.preset = address;
		this.context = context;
	}

	/**
	 * Answers true if the dialog returned multiple running mode. In single
	 * mode, the signal should be run for a reasonable time without user
	 * intervention
	 * 
	 * @return true if multiple signal is turned on by user
	 */
	public boolean isMultipleSelected() {
		return isMultiple;
	}

	/**
	 * Multiple-reshow period, seconds
	 * 
	 * @return asked multiple show time, 1 in single mode
	 */
	public int getMultipleDuration() {
		return isMultiple ? duration : 1;
	}

	/**
	 * Target being signaled
	 * 
	 * @return chosen address
	 */
	public Address getTarget() {
		return address.getValue();
	}

	/**
	 * The address widget can report validity before the button bar exists, because JFace builds
	 * the dialog area before the buttons, so okButton may still be null here.
	 */
	@Override
	public void valueValidityChanged(boolean validity) {
		if (okButton != null) {
			okButton.setEnabled(validity);
		}
	}

	/**
	 * Lays out a two-column grid: address row, single and multiple radios, duration spinner, and a
	 * placeholder that holds the progress bar during a run.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.CustomSignalDialog_2);
		Composite cmp = new Composite(parent, SWT.NONE);
		cmp.setLayout(new GridLayout(2, false));
		Dialogs.setDialogSize(cmp, SWT.DEFAULT, SWT.DEFAULT);
		Label lbl = new Label(cmp, SWT.WRAP);
		lbl.setText(Messages.addressDialog1);
		address.create(cmp, SWT.NONE, false);
		address.setValueValidListener(this);
		if (preset != null) {
			address.setValue(preset);
		}
		final Button singleButton = new Button(cmp, SWT.RADIO);
		GridData gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gd.horizontalSpan = 2;
		singleButton.setText(Messages.CustomSignalDialog_3);
		singleButton.setToolTipText(Messages.CustomSignalDialog_4);
		singleButton.setLayoutData(gd);

		final Button multipleButton = new Button(cmp, SWT.RADIO);
		gd = new GridData(SWT.LEFT, SWT.TOP, true, false);
		gd.horizontalSpan = 2;
		multipleButton.setText(Messages.CustomSignalDialog_5);
		multipleButton.setToolTipText(Messages.CustomSignalDialog_6);
		multipleButton.setLayoutData(gd);

		lbl = new Label(cmp, SWT.WRAP);
		lbl.setText(Messages.CustomSignalDialog_7);

		spinner = new Spinner(cmp, SWT.BORDER);
		spinner.setMaximum(TIME_MAX_S);
		spinner.setIncrement(TIME_DT_S);
		spinner.setMinimum(TIME_MIN_S);
		duration = Preferences.INSTANCE_SCOPE.get(P_TIME);
		spinner.setSelection(duration);

		// Fixed 200×20 slot kept empty until okPressed puts a progress bar into it.
		placeholder = new Composite(cmp, SWT.NONE);
		gd = new GridData(200, 20);
		gd.horizontalSpan = 2;
		placeholder.setLayoutData(gd);
		placeholder.setLayout(new FillLayout());

		// Restores the stored single or multiple choice and enables the spinner only in multiple
		// mode.
		setInitial(singleButton, multipleButton, spinner);

		SelectionAdapter sla = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both radios and the spinner share this listener; only radio events change the
				// mode, but every event refreshes the duration from the spinner.
				if (e.widget == singleButton || e.widget == multipleButton) {
					isMultiple = e.widget == multipleButton;
					singleButton.setSelection(!isMultiple);
					multipleButton.setSelection(isMultiple);
					spinner.setEnabled(isMultiple);
				}
				duration = spinner.getSelection();
			}
		};
		singleButton.addSelectionListener(sla);
		multipleButton.addSelectionListener(sla);
		spinner.addSelectionListener(sla);
		return cmp;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID,
		        Messages.CustomSignalDialog_0, true);
		cancelButton = createButton(parent, IDialogConstants.CANCEL_ID,
		        Dialogs.CANCEL_LABEL, false);
	}

	/**
	 * Does not call super, so the dialog stays open while the signal runs. Settings are saved
	 * first, so a later failure still keeps them.
	 */
	@Override
	protected void okPressed() {
		Preferences.INSTANCE_SCOPE.set(P_MULTI, isMultiple);
		Preferences.INSTANCE_SCOPE.set(P_TIME, duration);
		// Disables every control in the dialog area, including the spinner and the radios, until
		// onExecutionFinish enables them again.
		for (Control control : address.getControl().getParent().getChildren()) {
			control.setEnabled(false);
		}
		// While a run is active the cancel button stops the run instead of closing the dialog; see
		// cancelPressed.
		cancelButton.setText(Messages.CustomSignalDialog_1);
		okButton.setEnabled(false);

		final ProgressBar bar;
		// Multiple mode gets a determinate bar that progressRun advances; single mode has no
		// progress thread, so the bar is indeterminate.
		if (isMultiple) {
			bar = new ProgressBar(placeholder, SWT.SMOOTH);
		} else {
			bar = new ProgressBar(placeholder, SWT.INDETERMINATE);
		}
		// Makes the FillLayout give the new bar the placeholder's size.
		placeholder.layout();
		execution = new SignalExecution(context, new Finisher() {
			@Override
			public void onFinish() {
				onExecutionFinish();
			}
		});
		execution.start(this.address.getValue(), bar, isMultiple, duration);
	}

	@Override
	protected void cancelPressed() {
		// The first Cancel during a run stops it and keeps the dialog open; the next one closes
		// it.
		if (execution != null && execution.isRunning()) {
			execution.stop();
		} else {
			super.cancelPressed();
		}
	}

	/**
	 * Updates dialog states after the execution: removes the progress bar,
	 * restores the cancel label and re-enables the controls.
	 */
	private void onExecutionFinish() {
		// Runs on the UI thread through syncExec at the end of SignalExecution.run. It disposes
		// the progress bar so the next OK starts with an empty placeholder.
		for (Control control : placeholder.getChildren()) {
			control.dispose();
		}
		placeholder.layout();
		cancelButton.setText(Dialogs.CANCEL_LABEL);
		for (Control control : placeholder.getParent().getChildren()) {
			control.setEnabled(true);
		}
		// The loop above enabled the spinner as well; in single mode it must be disabled again.
		spinner.setEnabled(isMultiple);
		okButton.setEnabled(true);
	}

	/**
	 * Setting initial settings from the stored preferences
	 * 
	 * @param single
	 * @param multiple
	 * @param multipleDependent
	 */
	private void setInitial(Button single, Button multiple,
	        Control multipleDependent) {
		isMultiple = Preferences.INSTANCE_SCOPE.get(P_MULTI);
		single.setSelection(!isMultiple);
		multiple.setSelection(isMultiple);
		multipleDependent.setEnabled(isMultiple);
	}

	/**
	 * Reference to execute and act onFinish. Observe non-UI thread, you may
	 * influence UI but should control your resources. This call-back receives
	 * notification from some non-UI execution thread
	 * 
	 */
	private interface Finisher {

		/**
		 * Finish or announce to user that finish has happened
		 */
		void onFinish();
	}

	/**
	 * Executes the command and schedules monitoring of the process
	 * 
	 */
	private static class SignalExecution implements Runnable {

		/**
		 * Shared by all dialog instances and subscribed to SIGNAL_RESULT only once, on first use.
		 */
		private static SignalResultHandler handler;

		/**
		 * Lazy on-demand establishing response handling
		 * 
		 * @param context
		 * @return shared response handler
		 */
		private static SignalResultHandler getHandler(Context context) {
			if (handler == null) {
				handler = new SignalResultHandler();
				Application.INSTANCE.subscribe(Application.Event.SIGNAL_RESULT, handler);
			}
			return handler;
		}

		private final IDCPController controller = Application.INSTANCE
		        .getDController();
		private boolean isRunning = false;
		private Address address;
		private boolean isMultiple;
		private int durationS;
		private ProgressBar bar;
		private final Finisher finisher;
		private final Context context;
		private boolean wasStopped = false; // cancellation should not be
		                                    // notified on the screen!

		/**
		 * Constructs a SignalExecution instance
		 * 
		 * @param context
		 * @param onFinish
		 *            - callback on finish notification
		 */
		public SignalExecution(Context context, Finisher onFinish) {
			this.finisher = onFinish;
			this.context = context;
		}

		/**
		 * Runs the monitored signal execution
		 * 
		 * @param address
		 * 
		 * @param bar
		 *            - a display bar (indeterminate or fixed bar, as required)
		 * @param isMultiple
		 *            - should resend until stopped
		 * @param durationS
		 *            - after this time the multiple execution will stop
		 */
		public void start(Address address, ProgressBar bar,
		        boolean isMultiple, int durationS) {
			this.address = address;
			this.isMultiple = isMultiple;
			this.durationS = durationS;
			this.bar = bar;
			this.bar.setMinimum(0);
			// The bar counts 4 ticks per second to match the 250 ms sleep in progressRun, so 12 s
			// gives a maximum of 48.
			this.bar.setMaximum(durationS * 4); // 4 ticks in second, as in
			                                    // progressRun

			toggleRunning(true);
			// Clears a stop from an earlier run, so this run can still warn about missing
			// responses.
			wasStopped = false;
			new Thread(this).start();
			// Only multiple mode has a time limit; progressRun ends it by clearing the running
			// flag and cancelling the controller.
			if (isMultiple) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						progressRun();
					}
				}).start();
			}
		}

		/**
		 * Stops the signal execution on user request
		 */
		public void stop() {
			// Set before cancelling, so the worker thread, on seeing zero responses, does not warn
			// about a stop the user asked for.
			wasStopped = true;
			controller.cancel();
			toggleRunning(false);
		}

		/**
		 * The running flag is read and written by the UI thread, the worker and the progress
		 * thread, so access is synchronized.
		 */
		public synchronized boolean isRunning() {
			return isRunning;
		}

		@Override
		public void run() {
			SignalResultHandler handler = getHandler(context);
			// Resets the response count so onNoResponses reflects this run only.
			handler.clean();
			if (isMultiple) {
				// The loop ends on user stop, on the progressRun timeout, on an error response or
				// on interruption.
				while (isRunning()) {
					controller.signal(address, true);

					if (handler.getLast() != null) {
						if (!onError(handler.getLast())) {
							// stop on error notification
							toggleRunning(false);
							break;
						}
					}
					// short pause between the repeated signals
					try {
						// 100 ms pause between repeated signal calls.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						controller.cancel();
						toggleRunning(false);
						break;
					}
				}
			} else {
				controller.signal(address, false);
				// Single mode sends once and is finished as soon as the call returns.
				toggleRunning(false);
				if (handler.getLast() != null) {
					onError(handler.getLast());
				}
			}
			if (0 == handler.getResponsesCount()) {
				onNoResponses();
			}
			// syncExec holds this worker until the dialog has been updated on the UI thread. The
			// main window's display is used, as closing the dialog disposes the bar and the dialog
			// with it; a closed dialog is not updated.
			context.get(Shell.class).getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if (!bar.isDisposed()) {
						finisher.onFinish();
					}
				}
			});
		}

		private void onNoResponses() {
			if (!wasStopped) {
				// a user cancellation is not reported as missing responses
				final Shell shell = context.get(Shell.class);
				shell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openWarning(shell,
						        Messages.CustomSignalHandler_2,
						        Messages.CustomSignalDialog_8);
					}
				});
			}
		}

		/**
		 * Evaluates the response to the signal command but does nothing if a
		 * correct one. If not correct, informs user about the issue.
		 * 
		 * @param response
		 * @return true if response was treated as all-right, false if it
		 *         reported an error
		 */
		private boolean onError(final Response response) {
			// NO_RESPONSE is not treated as an error here; a run with no responses at all is
			// reported by onNoResponses instead.
			if (response.getStatus() != Response.Status.NO_RESPONSE
			        && response.getStatus() != Response.Status.SUCCESS) {
				final Shell shell = context.get(Shell.class);
				// asyncExec, so the worker thread is not blocked by the modal warning.
				shell.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openWarning(shell,
						        Messages.CustomSignalHandler_2,
						        Messages.CustomSignalHandler_3
						                + response.getMessage());
					}
				});
				return false;
			}
			return true;
		}

		private synchronized void toggleRunning(boolean running) {
			isRunning = running;
		}

		private void progressRun() {
			// 4 ticks of 250 ms make one second.
			final int ticks_per_s = 4; // 4*250 = 1000
			int selection = 1;
			// Worked example: 12 s gives an end time 12000 ms ahead. The 60 s maximum gives 60000
			// ms, which fits in an int.
			long endTime = System.currentTimeMillis() + durationS * 1000;
			while (isRunning()) {
				try {
					Thread.sleep(1000 / ticks_per_s);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// The dialog may have been closed and the bar disposed; then the run stops with
				// its progress updates.
				if (this.bar == null || this.bar.isDisposed()) {
					stop();
					return;
				}
				// A final copy of the counter is needed for the UI runnable.
				final int barSelect = selection++;
				this.bar.getDisplay().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (!bar.isDisposed()) {
							bar.setSelection(barSelect);
						}
					}
				});
				// The running flag is checked again, so a run already stopped by the user or by an
				// error is not cancelled a second time.
				if (System.currentTimeMillis() > endTime && isRunning()) {
					toggleRunning(false);
					controller.cancel();
				}
			}
		}

		/**
		 * Remembers the last response and counts the responses on every
		 * signal
		 */
		private static class SignalResultHandler implements Application.EventHandler<Response> {

			private Response lastResponse;
			private int responsesCount = 0;

			/**
			 * Stores the last response and counts every one other than
			 * {@link Response.Status#NO_RESPONSE}
			 */
			@Override
			public void trigger(Response eventData) {
				// A null event still replaces the last response but is never counted.
				lastResponse = eventData;
				if (eventData != null
				        && eventData.getStatus() != Response.Status.NO_RESPONSE) {
					responsesCount++;
				}
			}

			/**
			 * Clean before every probing call
			 */
			public void clean() {
				// Only the count is reset; the last response is left as it was.
				responsesCount = 0;
			}

			/**
			 * Most recent response received
			 * 
			 * @return last recorded response, may be null if nothing has been
			 *         received yet
			 */
			public Response getLast() {
				return lastResponse;
			}

			/**
			 * Number of responses received since the last {@link #clean()}
			 * 
			 * @return non-zero if any number of responses happened
			 */
			public int getResponsesCount() {
				return responsesCount;
			}
		}
	}
}
