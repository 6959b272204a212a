/*
 * JFace dialog that asks for a MAC address through an AddressPropertyWidget bound to the device's
 * MAC property. The OK button is enabled only while the widget reports its input as valid.
 * getAddress returns the widget's current value.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.mapping.AddressPropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.PropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.ValueValidListener;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog do wprowadzania adresu MAC.
 */
public final class AddressDialog extends Dialog implements ValueValidListener {
	/**
	 * Created with the dialog and pre-filled with a six-byte MAC-type address, so it has a value
	 * before the user edits it.
	 */
	private final PropertyWidget<Address> address =
			new AddressPropertyWidget(Device.MAC,
					new Address(Address.AddressType.MAC, new byte[] {0, 0, 0, 0, 0, 0}));
	private Button okButton;
	/**
	 * Default window title; the two-argument constructor replaces it with the caller's title.
	 */
	private String shellLabel = Messages.addressDialog0;

	/**
	 * Konstruktor.
	 * @param parentShell okno rodzic
	 */
	public AddressDialog(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Konstruktor.
	 * @param parentShell okno rodzic
	 * @param title nazwa okna
	 */
	public AddressDialog(Shell parentShell, String title) {
		super(parentShell);
		this.shellLabel = title;
	}

	/**
	 * Wprowadzony adres.
	 * @return adres
	 */
	public Address getAddress() {
		return address.getValue();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The title is set here because the shell exists only once JFace builds the dialog
		// contents.
		getShell().setText(shellLabel);
		Composite area = new Composite(parent, SWT.NONE);
		Dialogs.setDialogSize(area, SWT.DEFAULT, SWT.DEFAULT);
		area.setLayout(new GridLayout(2, false));

		Label label = new Label(area, SWT.WRAP);
		label.setText(Messages.addressDialog1);
		address.create(area, SWT.NONE, false);
		// Validity changes from the widget go to valueValidityChanged, which toggles the OK
		// button.
		address.setValueValidListener(this);
		
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Kept so validity can toggle it; JFace builds the button bar after the dialog area, so
		// okButton is null until this runs.
		okButton = createButton(parent, IDialogConstants.OK_ID, Dialogs.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Dialogs.CANCEL_LABEL, false);
	}
	
	@Override
	public void valueValidityChanged(boolean validity) {
		okButton.setEnabled(validity);
	}
}
