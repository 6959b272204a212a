/*
 * Dialog that gathers a device's IP parameters and a set qualifier, then builds a Filter for a set
 * request. createDialogArea lays out a qualifier combo, an address widget prefilled from the
 * target device, and a scrolled area whose single entry edits the IP parameters. Each widget
 * reports validity changes to validate, which enables OK only when all of them are valid.
 * okPressed copies every widget value into the filter with the chosen qualifier, rejects an IP
 * already used by another device in the domain, and may ask for confirmation. Callers read
 * getAddress and getFilter after open returns OK.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.IPreferences;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.GuiPreferences;
import eu.ixdavia.pnctrl.gui.mapping.AddressPropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.AssistanceMapping;
import eu.ixdavia.pnctrl.gui.mapping.AssistanceMapping.PropertyUsage;
import eu.ixdavia.pnctrl.gui.mapping.FocusListener;
import eu.ixdavia.pnctrl.gui.mapping.PropertyMapping;
import eu.ixdavia.pnctrl.gui.mapping.PropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.ValueValidListener;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Address.AddressType;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.Filter.SetQualifier;
import eu.ixdavia.pnctrl.model.IPParameters;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public final class SetIPDialog extends Dialog {
	
	/**
	 * Pixel height of the scrolled entry area; taller content scrolls vertically.
	 */
	private final static int HEIGHT_HINT = 150;
	
	/**
	 * Receives the property values in okPressed; callers read it through getFilter once the dialog
	 * has closed with OK.
	 */
	private final Filter filter = new Filter();
	
	private Button okButton;
	/**
	 * Device whose values prefill the widgets; may be null, then the address starts as an all-zero
	 * six-byte MAC and no entry is prefilled.
	 */
	private final Device target;
	/**
	 * Devices checked for a clashing IP address in checkValues; null skips that check.
	 */
	private final Collection<Device> devices;
	private PropertyWidget<Address> address;
	
	/**
	 * Entry widgets in the order addEntry created them; validate and okPressed walk this list.
	 */
	private final List<PropertyWidget<?>> widgets = new ArrayList<PropertyWidget<?>>();
	private HelpBox help;
	/**
	 * Index of the selected qualifier item, kept in step with the combo so okPressed can map it
	 * back through SetQualifier.getByIndex.
	 */
	private int qualifierIndex;
	
	public SetIPDialog(Shell parentShell,final Device aTarget,final Collection<Device> domain) {
		super(parentShell);
		this.target = aTarget;
		this.devices = domain; 
	}
	
	public Filter getFilter() {
		return this.filter;
	}
	
	/**
	 * Usable only after createDialogArea has built the address widget; before that the field is
	 * null.
	 */
	public Address getAddress() {
		return this.address.getValue();
	}

	
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.createSetReqDialog0);

		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(2,false));
		Dialogs.setDialogSize(area, SWT.DEFAULT, SWT.DEFAULT);

		help = new HelpBox();
		help.create(area);
		
		final Combo qCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData qdata = new GridData(GridData.FILL_HORIZONTAL);
		qdata.horizontalSpan = 2;
		qCombo.setLayoutData(qdata);
		// Each qualifier is inserted at its own index, so a combo position maps straight back
		// through SetQualifier.getByIndex.
		qCombo.add(SetQualifier.PERSIST.toString(),SetQualifier.PERSIST.getIndex());
		qCombo.add(SetQualifier.TEMPORARY.toString(),SetQualifier.TEMPORARY.getIndex());
		qCombo.select(SetQualifier.PERSIST.getIndex());
		// Read back from the combo so the field matches the default selection even if no selection
		// event ever fires.
		this.qualifierIndex = qCombo.getSelectionIndex();
		qCombo.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				SetIPDialog.this.qualifierIndex = qCombo.getSelectionIndex();
				help.setMessage(Messages.CreateSetReqDialog_1);
			}
			
		});
		Composite panel = new Composite(area,SWT.NONE);
		panel.setLayout(new GridLayout());
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		panel.setLayoutData(layoutData);
		final Label label = new Label(panel, SWT.WRAP);
		label.setText(Messages.createSetReqDialog1);
		Address initial;
		if ( this.target == null ) {
			initial = new Address(AddressType.MAC, new byte[6]);
		} else {
			initial = target.getAddress();
		}
		this.address = new AddressPropertyWidget(Device.MAC,initial);
		this.address.create(panel, SWT.NONE, false);
		// Address validity changes rerun validate just as entry widgets do, so both feed the OK
		// button.
		this.address.setValueValidListener(new ValueValidListener() {
			@Override
			public void valueValidityChanged(boolean validity) {
				SetIPDialog.this.validate();
			}
		});
		
		final ScrolledComposite scrolled =  new ScrolledComposite(area,SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		gridData.heightHint = HEIGHT_HINT;
		scrolled.setLayoutData(gridData);
		final Composite controls = new Composite(scrolled,SWT.NONE);
		scrolled.setContent(controls);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// Recomputing the minimum size on each resize lets the scrolled composite show a vertical
		// scrollbar once the entries outgrow HEIGHT_HINT; addEntry fires this resize itself after
		// adding a row.
		scrolled.addControlListener(new ControlAdapter(){
			@Override
			public void controlResized(ControlEvent e) {
				scrolled.setMinSize(controls.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		
		});

		controls.setLayout(new GridLayout(2,false));
		
		addEntry(Device.IPPARAM,controls);


		// Initial help describes the IP parameter property in its set usage; focusing an entry
		// later replaces it.
		help.setMessage(AssistanceMapping.INSTANCE.getFor(Device.IPPARAM, PropertyUsage.SET));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, Dialogs.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID, Dialogs.CANCEL_LABEL,
				false);
		// OK stays disabled until validate() sees every value valid. validate() runs from a
		// widget's validity listener, and here for values prefilled from the target.
		okButton.setEnabled(false);
		if ( this.target != null && this.target.has(Device.IPPARAM) ) {
			validate();
		}
	}

	@Override
	protected void okPressed() {
		// Maps the stored combo index back to the qualifier that every filter entry is set with.
		SetQualifier qualifier = SetQualifier.getByIndex(this.qualifierIndex);
		for (PropertyWidget widget : widgets) {
			filter.set(widget.getProperty(), widget.getValue(), qualifier);
		}
		// The filter is filled before the check because checkValues reads the IP parameters from
		// it; on a clash the method returns early and the dialog stays open.
		if ( !this.checkValues() ) {
			return;
		}
		IPreferences prefs = Preferences.INSTALLATION_SCOPE;
		// When confirmations are enabled, OK closes the dialog only if the user confirms; ticking
		// the toggle turns the preference off so later sets skip the question. Declining leaves
		// this dialog open.
		if ( prefs.get(GuiPreferences.P_CONFIRM_SET) ) {
			MessageDialogWithToggle confirmation = Dialogs.openConfirmWithToggle(Display.getCurrent().getActiveShell(), Messages.SetStationNameDialog_4, 
					Messages.SetStationNameDialog_5, Messages.SetStationNameDialog_6, false);
			if ( IDialogConstants.OK_ID == confirmation.getReturnCode() ) {
				if ( confirmation.getToggleState() ) {
					prefs.set(GuiPreferences.P_CONFIRM_SET, false);
				}
				super.okPressed();
			}
		} else {
			super.okPressed();
		}			
	}
	
	/**
	 * Adds a label and a property widget as one row of the two-column grid, prefills it from the
	 * target when the target holds the property, wires validity and focus listeners, refreshes the
	 * scrolled area and focuses the new widget.
	 */
	private void addEntry(final DataObject.Property<?> property,final Composite parent) {
		final Label label = new Label(parent, SWT.WRAP);
		label.setText(property.getName());
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		label.setLayoutData(gridData);
		PropertyWidget<?> widget = PropertyMapping.get(property,true, false);
		widgets.add(widget);
		widget.create(parent, SWT.NONE, false);
		if ( this.target != null && this.target.has(property) ) {
			// The raw type lets the untyped value from target.get be passed to a widget whose type
			// parameter is a wildcard.
			PropertyWidget rawWidget = widget;
			rawWidget.setValue(this.target.get(property));
		}
		widget.setValueValidListener(new ValueValidListener() {
			@Override
			public void valueValidityChanged(boolean validity) {
				SetIPDialog.this.validate();
			}
		});
		widget.setFocusListener(new FocusListener() {
			
			@Override
			public void focusGained() {
				help.setMessage(AssistanceMapping.INSTANCE.getFor(property, PropertyUsage.SET));
			}
		});
		
		// Relayout, then a Resize event on the ScrolledComposite so its listener recomputes the
		// minimum size for the new row.
		parent.layout();
		parent.getParent().notifyListeners(SWT.Resize, null);
		
		widget.getControl().setFocus();
	}
	
	/**
	 * OK is enabled only when the address widget and every entry widget are valid. The loop stops
	 * at the first invalid entry and shows only its message; the message is cleared once all are
	 * valid, while an invalid address alone disables OK without setting a message.
	 */
	private void validate() {
		boolean isValid = this.address.isValueValid();
		for (PropertyWidget<?> widget : widgets) {
			if ( ! widget.isValueValid() ) {
				help.setErrorMessage(widget.getValueValidityMessage());
				isValid = false;
				break;
			}
		}
		if ( isValid ) {
			okButton.setEnabled(true);
			help.setErrorMessage(null);
		} else {
			okButton.setEnabled(false);
		}
	}

	/**
	 * Returns false after showing an error when another device in the domain already uses the
	 * requested IP address. Devices whose MAC equals the dialog's address are skipped, so the
	 * device being changed never clashes with itself, and devices without IP parameters are
	 * ignored. With no IP parameters in the filter or no domain the check passes. For example,
	 * requesting an address that a device with a different MAC already reports stops at that
	 * device and opens the error.
	 */
	private boolean checkValues() {
		IPParameters ipparams = this.filter.get(Device.IPPARAM);
		Address address = this.getAddress();
		if ( ipparams == null || this.devices == null ) {
			return true;
		}
		Address ipaddr = ipparams.getAddress();
		for (Device device : this.devices) {
			if ( address.equals(device.getAddress()) ) {
				continue;
			}
			IPParameters dip = device.getIPParams();
			if ( dip == null ) {
				continue;
			}
			Address ipa = dip.getAddress();
			if ( ! ipaddr.equals(ipa) ) {
				continue;
			} else {
				MessageDialog.openError(this.getParentShell(), Messages.SetIPDialog_0, 
						String.format(Messages.SetIPDialog_1 + Messages.SetIPDialog_2, ipaddr.toString(),
								device.getAddress().toString()));
				return false;
			}
		}
		return true;
	}
	

}
