/*
 * Replaces the labels of the Finish, Cancel, Back and Next buttons of a standard JFace wizard
 * dialog with strings from Messages, right after the base class has built its button bar.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public final class MWizardDialog extends WizardDialog {
	public MWizardDialog(final Shell parentShell, final IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected Control createButtonBar(final Composite parent) {
		Button button;
		// The base call must run first, because it creates the buttons that getButton looks up
		// below.
		final Control bar = super.createButtonBar(parent);
		button = getButton(IDialogConstants.FINISH_ID);
		// Each lookup returns null when that button was not created, and the relabel is then
		// skipped.
		if (button != null) {
			button.setText(Messages.MWizardDialog_0);
		}
		button = getButton(IDialogConstants.CANCEL_ID);
		if (button != null) {
			button.setText(Messages.MWizardDialog_1);
		}
		button = getButton(IDialogConstants.BACK_ID);
		if (button != null) {
			button.setText(Messages.MWizardDialog_2);
		}
		button = getButton(IDialogConstants.NEXT_ID);
		if (button != null) {
			button.setText(Messages.MWizardDialog_3);
		}

		return bar;
	}
}
