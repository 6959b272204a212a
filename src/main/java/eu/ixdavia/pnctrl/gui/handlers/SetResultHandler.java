/*
 * Collects SetResult events published by the application and shows them in a results dialog. The
 * constructor subscribes to SET_RESULTS, execute stores each incoming result, and in single mode
 * the first result stops further capture and triggers report, which opens SetResultDialog on the
 * display thread. disable removes the subscription.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.model.Response;
import eu.ixdavia.pnctrl.model.SetResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public final class SetResultHandler extends SafeEventHandler<SetResult> {
	
	/**
	 * Modal table of set outcomes: one row per Response, each with a success or failure icon, the
	 * target, the property name and the message.
	 */
	private static class SetResultDialog extends Dialog {
		
		private final static int TABLE_H = 300;
		
		private final List<SetResult> results;
		
		protected SetResultDialog(Shell parentShell,List<SetResult> aResults) {
			super(parentShell);
			results = aResults;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected Control createDialogArea(Composite parent) {
			HelpSystem.INSTANCE.setText(Messages.SetResultHandler_0 + 
										Messages.SetResultHandler_1 +
										Messages.SetResultHandler_2 +
										Messages.SetResultHandler_3 +
										Messages.SetResultHandler_4 +
										Messages.SetResultHandler_5 +
										Messages.SetResultHandler_6 +
										Messages.SetResultHandler_7 +
										Messages.SetResultHandler_8 +
										Messages.SetResultHandler_9 +
										Messages.SetResultHandler_10 +
										Messages.SetResultHandler_11);
			
			Composite composite = new Composite(parent, SWT.NONE);
			composite.setLayout(new GridLayout());
			// Images are owned by this manager, which is tied to the composite, so they are
			// disposed with it.
			LocalResourceManager manager = new LocalResourceManager(JFaceResources.getResources(),composite);
			Image success = manager.createImage(ImageDescriptor.createFromURL(this.getClass().getResource("success16.png")));
			Image failure = manager.createImage(ImageDescriptor.createFromURL(this.getClass().getResource("fail16.png")));
			this.getShell().setText(Messages.SetResultHandler_14);
			final Label label = new Label(composite, SWT.NONE);
			label.setText(Messages.SetResultHandler_15);
			final Table table = new Table(composite,SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
			table.setHeaderVisible(true);
			table.setLinesVisible(true);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = TABLE_H;
			table.setLayoutData(gridData);
			// Four columns: a fixed 20-pixel icon column, a fixed target column, and resizable
			// property and message columns; their order matches the arrays passed to setImage and
			// setText.
			TableColumn column = new TableColumn(table,SWT.NONE);
			column.setText("");
			column.setWidth(20);
			column.setResizable(false);
			column = new TableColumn(table,SWT.NONE);
			column.setText(Messages.SetResultHandler_17);
			column.setWidth(120);
			column.setResizable(false);
			column = new TableColumn(table,SWT.NONE);
			column.setText(Messages.SetResultHandler_18);
			column.setWidth(100);
			column.setResizable(true);
			column = new TableColumn(table,SWT.NONE);
			column.setText(Messages.SetResultHandler_19);
			column.setWidth(250);
			column.setResizable(true);
			for (SetResult result : results) {
				// Counts rows for this result; a result with no details still gets one failure row
				// with a fixed message.
				int i = 0;
				for (Response response : result.getResultDetails()) {
					TableItem item = new TableItem(table,SWT.NONE);
					if ( response.getStatus() == Response.Status.SUCCESS ) {
						item.setImage(new Image[]{success,null,null,null});
					} else {
						item.setImage(new Image[]{failure,null,null,null});
					}
					item.setText(new String[]{null,result.getTarget().toString(),response.getProperty().getName(),response.getMessage()});
					i++;
				}
				if ( i == 0 ) {
					TableItem item = new TableItem(table,SWT.NONE);
					item.setImage(new Image[]{failure,null,null,null});
					item.setText(new String[]{null,result.getTarget().toString(),null,Messages.SetResultHandler_20});
				}
			}
			return composite;
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
		 */
		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID,Messages.SetResultHandler_21, true);
		}
		
		
	}
	
	
	/**
	 * True when only the first result is wanted; it is then reported at once.
	 */
	private final boolean single;
	private final Context context;
	/**
	 * Results in arrival order; the dialog is given this same list.
	 */
	private final List<SetResult> captured = new ArrayList<SetResult>();
	/**
	 * Cleared after the first result in single mode so later events are ignored.
	 */
	private boolean doContinue =true;

    public SetResultHandler(Context context,boolean single) {
		super(context);
		this.single = single;
		this.context = context;
		Application.INSTANCE.subscribe(Application.Event.SET_RESULTS, this);
	}

	public void disable() {
    	Application.INSTANCE.unsubscribe(Application.Event.SET_RESULTS, this);
    }

    /**
     * asyncExec queues the dialog onto the display's UI thread, where SWT requires widgets to be
     * created, and returns without waiting for it.
     */
    public void report() {
		final Shell shell = context.get(Shell.class);
		shell.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				new SetResultDialog(shell,captured).open();
			}
		});
    }
    
    /* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.SafeEventHandler#execute(java.lang.Object)
	 */
	@Override
	protected void execute(SetResult eventData) {
		// In single mode only the first event is stored and reported; with single false every
		// result is kept until report is called from outside.
		if ( doContinue ) {
			captured.add(eventData);
			if ( single ) {
				doContinue = false;
				report();
			}
		}
	}

}
