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
 * Dialog for choosing a new station name and a PERSIST or TEMPORARY qualifier for the device with
 * the chosen MAC address. After OK, read the result through getFilter and getAddress.
 */
public final class SetStationNameDialog extends Dialog {
	/** The height hint for the scrolled composite that is the area holding the attributes. */
	private static final int HEIGHT_HINT = 150;

	/** The filter that was eventually chosen. */
	private final Filter filter = new Filter();

	/** The MAC address of the affected device. */
	private PropertyWidget<Address> address;

	/** The attribute widgets. */
	private final List<PropertyWidget<?>> widgets = new ArrayList<>();

	/** The help area displaying help to the user. */
	private HelpBox help;

	/** The OK button. */
	private Button okButton;

	/** The qualifier index for the selected qualifier. */
	private int qualifierIndex;

	/** The device asked for. */
	private final Device target;

	/** All devices currently known. */
	private final Collection<Device> devices;

	/**
	 * Creates a new instance of a name setting dialog. The dialog will use a
	 * default name-mac-combination based on the provided device.
	 * 
	 * @param parentShell
	 *            {@code Shell} parent shell
	 * @param device
	 *            The device to work on.
	 * @param domain
	 *            The list of known devices.
	 */
	public SetStationNameDialog( final Shell parentShell, final Device device, final Collection<Device> domain ) {
		super(parentShell);
		target = device;
		devices = domain;
	}

	/**
	 * @return {@code Filter} the composed filter
	 */
	public Filter getFilter() {
		return filter;
	}

	/**
	 * @return {@code Address} the chosen address
	 */
	public Address getAddress() {
		// This is only usable once createDialogArea has run. Until then the address widget is
		// null.
		return address.getValue();
	}

	@Override
	protected Control createDialogArea( final Composite parent ) {

		getShell().setText( Messages.createSetReqDialog0 );

		final Composite area = new Composite( parent, SWT.NONE );
		area.setLayout( new GridLayout( 2, false ) );
		
		Dialogs.setDialogSize(area, SWT.DEFAULT, SWT.DEFAULT);

		help = new HelpBox();
		help.create( area );

		final Combo qCombo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		final GridData qdata = new GridData( GridData.FILL_HORIZONTAL );
		qdata.horizontalSpan = 2;
		qCombo.setLayoutData( qdata );
		// Each item is inserted at its qualifier's own index, so the selection index maps back
		// through Filter.SetQualifier.getByIndex in okPressed.
		qCombo.add(Filter.SetQualifier.PERSIST.toString(), Filter.SetQualifier.PERSIST.getIndex());
		qCombo.add(Filter.SetQualifier.TEMPORARY.toString(), Filter.SetQualifier.TEMPORARY.getIndex());
		qCombo.select(Filter.SetQualifier.PERSIST.getIndex());
		// The selection listener fires only on user changes, so the default selection has to be
		// recorded here.
		qualifierIndex=qCombo.getSelectionIndex();
		qCombo.addSelectionListener( new SelectionAdapter() {
			
			@Override
			public void widgetSelected( final SelectionEvent e ) {
				qualifierIndex = qCombo.getSelectionIndex();
				help.setMessage( Messages.CreateSetReqDialog_1);
			}
		} );
		
		final Composite panel = new Composite( area, SWT.NONE );
		panel.setLayout( new GridLayout());
		final GridData layoutData = new GridData( GridData.FILL_HORIZONTAL );
		layoutData.horizontalSpan = 2;
		panel.setLayoutData( layoutData );
		final Label label = new Label( panel, SWT.WRAP );
		label.setText( Messages.createSetReqDialog1 );
		final Address initial;
		if (target == null) {
		    // Without a target device, the address starts as six zero bytes.
		    initial = new Address(Address.AddressType.MAC, new byte[6]);
		} else {
		    initial=target.getAddress();
		}
		address = new AddressPropertyWidget( Device.MAC, initial );
		address.create( panel, SWT.NONE, false );
		address.setValueValidListener( new ValueValidListener() {

			@Override
			public void valueValidityChanged( final boolean validity ) {
				validate();
			}
		} );

		// Scrolled composite
		final ScrolledComposite scrolled = new ScrolledComposite( area, SWT.V_SCROLL );
		final GridData gridData = new GridData( GridData.FILL_HORIZONTAL );
		gridData.horizontalSpan = 2;
		gridData.heightHint = HEIGHT_HINT;
		scrolled.setLayoutData( gridData );

		final Composite controls = new Composite( scrolled, SWT.NONE );
		scrolled.setContent( controls );
		scrolled.setExpandHorizontal( true );
		scrolled.setExpandVertical( true );

		scrolled.addControlListener( new ControlAdapter() {

			@Override
			public void controlResized( final ControlEvent e ) {
				// Recomputing the minimum size on every resize lets the vertical scrollbar appear
				// once the entries grow past HEIGHT_HINT (150).
				scrolled.setMinSize( controls.computeSize( SWT.DEFAULT, SWT.DEFAULT ) );
			}
		} );

		controls.setLayout( new GridLayout( 2, false) );
		addEntry(  Device.STATIONNAME, controls );
		help.setMessage(AssistanceMapping.INSTANCE.getFor(Device.STATIONNAME, AssistanceMapping.PropertyUsage.SET));
		return area;
	}

	@Override
	protected void createButtonsForButtonBar( final Composite parent ) {
		okButton = createButton( parent, OK, Dialogs.OK_LABEL, true );
		createButton( parent, CANCEL, Dialogs.CANCEL_LABEL, false );
		// OK stays disabled until validate() finds every value valid. validate() runs on validity
		// change events, and here for a name prefilled from the target.
		okButton.setEnabled( false );
		if( target != null && target.has( Device.STATIONNAME ) ) {
			validate();
		}
	}

	@Override
	protected void okPressed() {
		// The filter is filled before checkValues because checkValues reads the station name back
		// from it. If the check fails, the next OK sets the same properties again.
		final Filter.SetQualifier qualifier = Filter.SetQualifier.getByIndex(qualifierIndex);
		for( final PropertyWidget w : widgets ) {
			filter.set( w.getProperty(), w.getValue(), qualifier);
		}
		if (!checkValues()) {
			return;
		}
		final IPreferences prefs = Preferences.INSTALLATION_SCOPE;
		// The preference must hold a Boolean. A null value would throw on unboxing.
		if ( prefs.get( GuiPreferences.P_CONFIRM_SET ) ) {
			final MessageDialogWithToggle confirmation = Dialogs.openConfirmWithToggle( Display.getCurrent()
			        .getActiveShell(), Messages.SetStationNameDialog_4, Messages.SetStationNameDialog_5,
			        Messages.SetStationNameDialog_6, false );
			// Cancelling the confirmation keeps this dialog open. Ticking the toggle turns off the
			// confirmation for later sets.
			if (IDialogConstants.OK_ID == confirmation.getReturnCode()) {
				if (confirmation.getToggleState()) {
					prefs.set( GuiPreferences.P_CONFIRM_SET, false );
				}
				super.okPressed();
			}
		} else {
			super.okPressed();
		}
	}

	// ==== helping =================================================================================

	/**
	 * Helper method adding a labelled input widget for the given property.
	 * 
	 * @param property
	 *            The property to describe.
	 * @param parent
	 *            The parent composite.
	 */
	private void addEntry( final DataObject.Property<?> property, final Composite parent ) {
		final Label label = new Label( parent, SWT.WRAP );
		label.setText( property.getName() );
		final GridData gridData = new GridData();
		gridData.widthHint = 100;
		label.setLayoutData( gridData );

		final PropertyWidget<?> widget = PropertyMapping.get( property, true, false );
		widgets.add( widget );
		widget.create( parent, SWT.NONE, false);
		// The widget is prefilled only when the target has this property. The raw type lets the
		// wildcard-typed widget accept the value.
		if(target != null && target.has( property ) ) {
			@SuppressWarnings( "unchecked" )
			final PropertyWidget rawWidget = widget;
			rawWidget.setValue( target.get( property ) );
		}
		widget.setValueValidListener( new ValueValidListener() {

			@Override
			public void valueValidityChanged( final boolean validity ) {
				validate();
			}
		} );
		widget.setFocusListener( new FocusListener() {

			@Override
			public void focusGained() {
				help.setMessage( AssistanceMapping.INSTANCE.getFor( property,
				        AssistanceMapping.PropertyUsage.SET ) );
			}
		} );

		// Relayout, then fire Resize on the scrolled composite so its controlResized listener
		// recomputes the minimum size for the new entry.
		parent.layout();
		parent.getParent().notifyListeners(SWT.Resize, null);
		widget.getControl().setFocus();
	}

	/**
	 * Validates all values of the mask. This checks values after a name change.
	 */
	private void validate() {
		// The address validity is the starting value. Only the first invalid widget's message is
		// shown.
		boolean isValid = address.isValueValid();
		for( final PropertyWidget<?> w : widgets ) {
			if( !w.isValueValid() ) {
				help.setErrorMessage( w.getValueValidityMessage() );
				isValid = false;
				break;
			}
		}
		if ( isValid ) {
			okButton.setEnabled( true );
			help.setErrorMessage( null );
		} else {
			okButton.setEnabled( false );
		}
	}

	/**
	 * Checks the devices whether the name is unique inside the current list.
	 * 
	 * @return {@code boolean} {@code true} if the name is valid, {@code false}
	 *         otherwise.
	 */
	private boolean checkValues() {
		final String name = filter.get(Device.STATIONNAME);
		final Address a = getAddress();
		// With no name or no device list, uniqueness is not checked and the values are accepted.
		if (name == null || devices == null) {
			return true;
		}
		for (Device d : devices) {
			// Devices with the same MAC are skipped, so the target's own current name never counts
			// as a clash.
			if (a.equals(d.getAddress())) {
				continue;
			}
			if (name.equals(d.getStationName())) {
				MessageDialog.openError( getParentShell(), Messages.SetStationNameDialog_0,
				        String.format( Messages.SetStationNameDialog_1
				                + Messages.SetStationNameDialog_2, 
				                name, d.getAddress().toString()));
				return false;
			}
		}
		return true;
	}

}
