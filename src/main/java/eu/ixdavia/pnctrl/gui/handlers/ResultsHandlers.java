/*
 * Handles the results of device requests that arrive as application events. The constructor
 * subscribes one handler per result event, and each handler derives from SafeEventHandler, which
 * catches and reports exceptions thrown from execute. For GET results the handler moves onto the
 * SWT display thread and opens a modal dialog listing each returned property with a read-only
 * widget. The dialog's controls are built in createDialogArea, one label and one value widget per
 * property.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.gui.mapping.PropertyMapping;
import eu.ixdavia.pnctrl.gui.mapping.PropertyWidget;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.GetResult;
import eu.ixdavia.pnctrl.model.Response;
import eu.ixdavia.pnctrl.model.SetResult;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ResultsHandlers {
	private final Shell shell;
	
	public ResultsHandlers(Context context) {
		// Fetched once here and shared by every nested handler as the parent shell for its
		// dialogs.
		this.shell = context.get(Shell.class);
		Application.INSTANCE.subscribe(Application.Event.GET_RESULTS, new GetResultHandler(context));
		Application.INSTANCE.subscribe(Application.Event.SET_RESULTS, new SetResultHandler(context));
		Application.INSTANCE.subscribe(Application.Event.SIGNAL_RESULT, new SignalResultHandler(context));
		Application.INSTANCE.subscribe(Application.Event.RESET_RESULT, new ResetResultHandler(context));
	}
	
	private class GetResultHandler extends SafeEventHandler
		<GetResult> {
		
		public GetResultHandler(Context context) {
			super(context);
		}
		
		@Override
		/* Shows the results in a dialog, or a notice if nothing was returned.
		 * */		
		protected void execute(final GetResult eventData) {
			// asyncExec queues the runnable and returns at once, so an exception thrown inside
			// run() is no longer inside SafeEventHandler's try block and is not reported by it.
			ResultsHandlers.this.shell.getDisplay().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					if(eventData.getAffectedProperties().isEmpty())
						MessageDialog.openInformation(ResultsHandlers.this.shell, 
													  Messages.ResultsHandlers_0,
													  Messages.ResultsHandlers_1);
					else {
						// A JFace Dialog blocks on open by default, so this runnable stays on the
						// display thread until the user closes the dialog.
						new GetResultDialog(ResultsHandlers.this.shell, eventData).open();
					}
				}
			});
		}
	}
	
	private class SetResultHandler extends SafeEventHandler<SetResult> {
		
		public SetResultHandler(Context context) {
			super(context);
		}
		
		@Override
		protected void execute(SetResult eventData) {
		}
	}
	
	private class SignalResultHandler
		extends SafeEventHandler<Response> {
	
		public SignalResultHandler(Context context) {
			super(context);
		}

		@Override
		protected void execute(Response eventData) {
		}
	}
	
	private class ResetResultHandler
		extends SafeEventHandler<Response> {
		
		public ResetResultHandler(Context context) {
			super(context);
		}

		@Override
		protected void execute(Response eventData) {
		}
	}

	/* Read-only listing of the properties returned by a GET request.
     * */
	private static class GetResultDialog extends Dialog {
		/**
		 * The scroll area's preferred size is 450 by 400 pixels; the list scrolls once the rows
		 * grow past that.
		 */
		private static final Point LIST_HINT = new Point(450, 400);
		private static final Point DIALOG_SIZE = new Point(480, 480);
		/**
		 * Fixed label width in pixels; SWT.WRAP on the label makes longer property names wrap at
		 * this width.
		 */
		private static final int LABELW = 100;
		
		private final GetResult result;
		
		protected GetResultDialog(Shell parentShell, GetResult results) {
			super(parentShell);
			this.result = results;
		}
		
		@Override
		protected Control createDialogArea(Composite parent) {
			getShell().setText(Messages.ResultsHandlers_2);

			Composite area = new Composite(parent, SWT.NONE);
			area.setLayout(new GridLayout());
			area.setLayoutData(new GridData(GridData.FILL_BOTH));
			
			final ScrolledComposite scrolled = new ScrolledComposite(area, SWT.V_SCROLL);
			GridData gridData = new GridData(GridData.FILL_BOTH);
			gridData.heightHint = LIST_HINT.y;
			gridData.widthHint = LIST_HINT.x;
			scrolled.setLayoutData(gridData);
			scrolled.setExpandVertical(true);
			scrolled.setExpandHorizontal(true);
			scrolled.setLayout(new FillLayout());

			final Composite choices = new Composite(scrolled, SWT.NONE);
			choices.setLayout(new GridLayout(2, false));
			choices.setLayoutData(new GridData(GridData.FILL_BOTH));
			scrolled.setContent(choices);
			
			// Properties whose value is null are skipped, so the dialog can show no rows even
			// though the affected list was not empty.
			for(DataObject.Property<?> property : result.getAffectedProperties()) {
				Object object = result.get(property);
				if(object != null)
					newEntry(choices, property, object);
			}

			// The minimum size is the content's natural size, which makes the vertical scroll bar
			// appear when the rows are taller than the 400 pixel hint.
			scrolled.setMinSize(choices.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			area.setSize(DIALOG_SIZE); // initial size
			// Recomputes the minimum size from the content's current size on each resize, so that
			// wrapped labels get the right height at the new width.
			parent.addListener(SWT.Resize, new Listener() {

				@Override
				public void handleEvent(Event event) {
					Point size = choices.getSize();
					scrolled.setMinSize(choices.computeSize(size.x, size.y));
				}
			});
			
			return area;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// Only an OK button is created, because the dialog only displays values and has
			// nothing to cancel.
			createButton(parent, IDialogConstants.OK_ID, Messages.ResultsHandlers_3, true);
		}	

		/* Adds a label and a read-only widget for one property value.
		 * */
		private void newEntry(Composite parent, DataObject.Property property, Object value) {
			Label label = new Label(parent, SWT.WRAP);
			label.setText(property.getName());
			final GridData data = new GridData();
			data.widthHint = LABELW;
			label.setLayoutData(data);

			PropertyWidget widget = PropertyMapping.get(property, false, true);
			if(null != widget) {
				// The READ_ONLY style does not stop clicks on buttons, and combos still allow
				// picking an item. For that reason, buttons and combos that are direct children of
				// a composite widget are disabled below; deeper descendants are not visited.
				widget.create(parent, SWT.READ_ONLY, true);
				widget.setValue(value);
				if(widget.getControl() instanceof Composite)
					for(Control ctrl : ((Composite)widget.getControl()).getChildren()) {
						if(ctrl instanceof Button || ctrl instanceof Combo) {
							ctrl.setEnabled(false);
						}
					}
			} else {
				// Fallback when no widget mapping exists; value cannot be null here because the
				// caller filtered out null values.
				Text text = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
				text.setText(value.toString());
				text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
		}
	}
}
