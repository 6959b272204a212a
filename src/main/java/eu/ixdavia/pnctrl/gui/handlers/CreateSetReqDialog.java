/*
 * Builds a dialog for a set request with a qualifier combo, a MAC address field for the target
 * device, and addable rows for station name and IP parameters. The address is taken from the
 * optional device or started fresh, and rows are prefilled from that device's current values.
 * validate enables OK only while the address and every row are valid. On OK, row values go into
 * the filter with the chosen qualifier, and checkValues rejects a station name or IP address
 * already used by another known device. An optional confirmation follows, and only after it does
 * the dialog close, leaving getFilter and getAddress for the caller.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.IPreferences;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.GuiPreferences;
import eu.ixdavia.pnctrl.gui.mapping.AddressPropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.AssistanceMapping;
import eu.ixdavia.pnctrl.gui.mapping.FocusListener;
import eu.ixdavia.pnctrl.gui.mapping.PropertyMapping;
import eu.ixdavia.pnctrl.gui.mapping.PropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.ValueValidListener;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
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

/**
 * A dialog for creating a Filter with a target address.
 */
public final class CreateSetReqDialog extends Dialog {
	
	private static final int HEIGHT_HINT = 150;

	/**
	 * Kept in this order because combo entry i is filled from props[i] and the add button maps the
	 * selected index back to props[index].
	 */
	private static final DataObject.Property<?>[] PROPS = {Device.STATIONNAME, Device.IPPARAM};
	
	private final DataObject.Property<?>[] props;

	private final Filter filter = new Filter();
	
	private Button okButton;
	
	/**
	 * May be null when no device is given; then the address starts fresh and no rows are
	 * prefilled.
	 */
	private final Device target;
	
	/**
	 * The known devices checked for conflicts; if null, checkValues accepts any values.
	 */
	private final Collection<Device> devices;
	
	private PropertyWidget<Address> address;
	
	private final List<PropertyWidget<?>> widgets = new ArrayList<PropertyWidget<?>>();

	private final List<DataObject.Property<?>> choosen = new ArrayList<DataObject.Property<?>>();
	
	private HelpBox help;
	
	/**
	 * Combo position of the chosen qualifier, kept current by the combo's listener and turned back
	 * into a qualifier in okPressed.
	 */
	private int qualifierIndex;
	
	/**
	 * Create a Dialog instance.
	 * @param parentShell The parent Shell
	 * @param device An optional Device
	 * @param domain The known device (to check for conflicts)
	 */
	public CreateSetReqDialog(Shell parentShell, Device device, Collection<Device> domain) {
		super(parentShell);
		this.target = device;
		this.devices = domain;
		this.props = PROPS;
	}

	/**
	 * If the dialog returns OK a filter is created.
	 * @return The new Filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * The the MAC address of the target device.
	 * @return The MAC address.
	 */
	public Address getAddress() {
		return address.getValue();
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.createSetReqDialog0);
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(2, false));
		Dialogs.setDialogSize(area, SWT.DEFAULT, SWT.DEFAULT);
		
		help = new HelpBox();
		help.create(area);
		help.setMessage(Messages.CreateSetReqDialog_0);

		final Combo qCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridData qdata = new GridData(GridData.FILL_HORIZONTAL);
		qdata.horizontalSpan = 2;
		qCombo.setLayoutData(qdata);
		// Each qualifier is inserted at the position given by its getIndex, so the stored
		// selection position can be mapped back with getByIndex.
		qCombo.add(Filter.SetQualifier.PERSIST.toString(), Filter.SetQualifier.PERSIST.getIndex());
		qCombo.add(Filter.SetQualifier.TEMPORARY.toString(), Filter.SetQualifier.TEMPORARY.getIndex());
		qCombo.select(Filter.SetQualifier.PERSIST.getIndex());
		qualifierIndex = qCombo.getSelectionIndex();
		qCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				qualifierIndex = qCombo.getSelectionIndex();
				help.setMessage(Messages.CreateSetReqDialog_1);
			}
		});
		
		Composite panel = new Composite(area, SWT.NONE);
		panel.setLayout(new GridLayout());
		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		layoutData.horizontalSpan = 2;
		panel.setLayoutData(layoutData);
		Label label = new Label(panel, SWT.WRAP);
		label.setText(Messages.createSetReqDialog1);
		Address initial;
		// Without a device, the address field starts with a new six-byte MAC address for the user
		// to fill in.
		if (target == null) {
			initial = new Address(Address.AddressType.MAC, new byte[6]);
		} else {
			initial = target.getAddress();
		}
		address = new AddressPropertyWidget(Device.MAC, initial);
		address.create(panel, SWT.NONE, false);
		address.setValueValidListener(new ValueValidListener() {
			@Override
			public void valueValidityChanged(boolean validity) {
				// OK stays disabled until the first row is added.
				if (!widgets.isEmpty()) {
					validate();
				}
			}
		});
		
		final Combo combo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for (DataObject.Property<?> prop: props) {
			combo.add(prop.getName());
		}
		final Button button = new Button(area, SWT.PUSH);
		button.setText(Messages.createSetReqDialog2);
		
		// The widgets...
		final ScrolledComposite scrolled = new ScrolledComposite(area, SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		// Fixes the height of the scrolling row area at 150 pixels; extra rows scroll rather than
		// grow the dialog.
		gridData.heightHint = HEIGHT_HINT;
		scrolled.setLayoutData(gridData);
		
		final Composite controls = new Composite(scrolled, SWT.NONE);

		scrolled.setContent(controls);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);

		scrolled.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent event) {
				// Recomputes the minimum size from the panel's preferred size so the scroll bar
				// appears once rows exceed the fixed height.
				scrolled.setMinSize(controls.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});

		// put the widgets in the dialog
		controls.setLayout(new GridLayout(2, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A read-only combo reports -1 until something is picked, so the button does
				// nothing before a choice.
				if (combo.getSelectionIndex() >= 0) {
					addEntry(props[combo.getSelectionIndex()], controls);
					help.setMessage(AssistanceMapping.INSTANCE.getFor(props[combo.getSelectionIndex()], AssistanceMapping.PropertyUsage.SET));
				}
			}
		});
		
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				button.setFocus();
			}
		});
		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, Dialogs.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Dialogs.CANCEL_LABEL, false);
		// OK starts disabled and is enabled only by validate once a row exists.
		okButton.setEnabled(false);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void okPressed() {
		// Rebuilds the qualifier from the stored combo position; every row is stored with this
		// same qualifier.
		Filter.SetQualifier qualifier = Filter.SetQualifier.getByIndex(qualifierIndex);
		for(PropertyWidget wid : widgets) {
			// The filter is filled before checkValues because the conflict check reads station
			// name and IP parameters from it.
			filter.set(wid.getProperty(), wid.getValue(), qualifier);
		}
		// On a conflict the dialog stays open; pressing OK again sets the same properties anew
		// from the rows.
		if (!checkValues()) {
			return;
		}
		IPreferences prefs = Preferences.INSTALLATION_SCOPE;
		// Confirmation is asked only while the preference is on; otherwise the dialog closes right
		// away.
		if (prefs.get(GuiPreferences.P_CONFIRM_SET)) {
			MessageDialogWithToggle confirmation = Dialogs.openConfirmWithToggle(
					Display.getCurrent().getActiveShell(), Messages.SetStationNameDialog_4,
					Messages.SetStationNameDialog_5, Messages.SetStationNameDialog_6, false);
			if (IDialogConstants.OK_ID == confirmation.getReturnCode()) {
				// A checked toggle turns the confirmation off for later set requests.
				if (confirmation.getToggleState()) {
					prefs.set(GuiPreferences.P_CONFIRM_SET, false);
				}
				// The dialog closes only if the confirmation returns OK; otherwise it stays open
				// for edits.
				super.okPressed();
			}
		} else {
			super.okPressed();
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addEntry(final DataObject.Property<?> property, Composite parent) {
		if (choosen.contains(property)) {
			return;
		}
		choosen.add(property);
		Label lbl = new Label(parent, SWT.WRAP);
		lbl.setText(property.getName());
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		lbl.setLayoutData(gridData);
		PropertyWidget<?> widget = PropertyMapping.get(property, true, false);
		widgets.add(widget);
		widget.create(parent, SWT.NONE, false);
		
		// If there's a Device, prepopulate with the current values
		if (target != null && target.has(property)) {
			PropertyWidget raw = widget;
			raw.setValue(target.get(property));
		}
		
		widget.setValueValidListener(new ValueValidListener() {
			@Override
			public void valueValidityChanged(boolean validity) {
				validate();
			}
		});

		widget.setFocusListener(new FocusListener() {
			@Override
			public void focusGained() {
				help.setMessage(AssistanceMapping.INSTANCE.getFor(property, AssistanceMapping.PropertyUsage.SET));
			}
		});
		
		// Relays out the new row and fires Resize on the ScrolledComposite so the scroll minimum
		// size is recomputed.
		parent.layout();
		parent.getParent().notifyListeners(SWT.Resize, null);
		validate();
		widget.getControl().setFocus();
	}
	
	private void validate() {
		// Starts from the address validity, so an invalid MAC disables OK even when every row is
		// valid; in that case the error text is left as it was.
		boolean isValid = address.isValueValid();
		for(PropertyWidget<?> wid : widgets) {
			// Only the first invalid row's message is shown; later rows are not checked.
			if (!wid.isValueValid()) {
				help.setErrorMessage(wid.getValueValidityMessage());
				isValid = false;
				break;
			}
		}
		if (isValid) {
			okButton.setEnabled(true);
			help.setErrorMessage(null);
		} else {
			okButton.setEnabled(false);
		}
	}
	
	private boolean checkValues() {
		// Returns false at the first conflict after showing an error, and true when no known
		// device conflicts. For example, if another device with a different MAC already has the
		// requested station name, the name error names that device's address.
		IPParameters ipparams = filter.get(Device.IPPARAM);
		Address address = getAddress();
		String name = filter.get(Device.STATIONNAME);
		if (devices == null) {
			return true;
		}
		// Derived only when IP parameters were set; it is dereferenced below only under the
		// ipparams != null check.
		Address ipaddr = ipparams == null ? null : ipparams.getAddress();
		for (Device device : devices) {
			// A device with the same MAC is the target itself, so its own name and IP address
			// never count as conflicts.
			if (!address.equals(device.getAddress())) {
				if (name != null && name.equals(device.getStationName())) {
					MessageDialog.openError(getParentShell(), Messages.SetStationNameDialog_0, String.format(Messages.SetStationNameDialog_1 +
							Messages.SetStationNameDialog_2, name, device.getAddress().toString()));
					HelpSystem.INSTANCE.setText(""); //$NON-NLS-1$
					return false;
				}
				IPParameters dip = device.getIPParams();
				// An IP conflict is possible only when both the request and the other device carry
				// IP parameters.
				if (ipparams != null && dip != null) {
					if (ipaddr.equals(dip.getAddress())) {
						MessageDialog.openError(getParentShell(), Messages.SetIPDialog_0, String.format(Messages.SetIPDialog_1 +
								Messages.SetIPDialog_2, ipaddr.toString(), device.getAddress().toString()));
						HelpSystem.INSTANCE.setText(""); //$NON-NLS-1$
						return false;
					}
				}
			}
		}
		return true;
	}

}
