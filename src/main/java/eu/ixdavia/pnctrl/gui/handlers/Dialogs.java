/*
 * Static helpers that build JFace confirmation dialogs with the shared OK and Cancel labels and
 * set a control's size inside a grid layout; the private constructor keeps the class from being
 * instantiated.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public final class Dialogs {
	
	
	public static final String OK_LABEL
		= Messages.Dialogs_0;
	
	public static final String CANCEL_LABEL
		= Messages.Dialogs_1;
	
	public static final int CONF_DIALOG_WIDTH = 400;
	
	public static final int DEFAULT= -1;
	
	public static boolean openConfirm(Shell parent, String title, String question) {
		final MessageDialog dlog
			= new MessageDialog(parent, title, null,
					question, MessageDialog.CONFIRM,
					new String[] { OK_LABEL, CANCEL_LABEL }
					, 0);
		// OK is button index 0, so only an OK press returns true.
		return (dlog.open() == 0);
	}
	
	public static void setDialogSize(Control control, int overrideWidth
			, int overrideHeight) {
		// GridData only applies to a GridLayout parent, so under any other layout the control is
		// left unchanged.
		if (control.getParent().getLayout() instanceof GridLayout) {
			// A non-positive override selects a width of 400 and a height of DEFAULT (-1), the
			// same value as SWT.DEFAULT, which lets the grid compute the height.
			control.setLayoutData(new GridData(overrideWidth > 0 ? overrideWidth : CONF_DIALOG_WIDTH
					, overrideHeight > 0 ? overrideHeight : DEFAULT));
		}
	}
	
	public static MessageDialogWithToggle openConfirmWithToggle(Shell parent
		, String title, String message, String toggleMessage, boolean toggleState) {

		final MessageDialogWithToggle dialog = new MessageDialogWithToggle(
				parent,
				title, null,
				message,
				MessageDialog.CONFIRM,
				new String[] { OK_LABEL, CANCEL_LABEL }                      			,
				0, // default index
				toggleMessage,
				toggleState );
		// open blocks until the dialog closes; the dialog is returned so the caller can read its
		// return code and toggle state.
		dialog.open();
		return dialog;
		
	}
	
	private Dialogs() {}
}
