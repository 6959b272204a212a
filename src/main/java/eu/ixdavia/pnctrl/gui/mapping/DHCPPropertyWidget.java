/*
 * Edits a DHCPParameters value through a two-column panel with one labelled row per option:
 * pattern text fields for the string options, and choice widgets for control, the client-ID kind
 * and, when requested, the qualifier. setValue spreads a value across these child widgets and
 * hides the client-ID and control rows when the value lacks those options. getValue rebuilds a
 * fresh DHCPParameters through its Builder, using row visibility to decide whether those two rows
 * count. create must run before the other methods, because the child controls only exist
 * afterwards, and the widget listens to its children to recompute its own validity.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DHCPParameters;
import eu.ixdavia.pnctrl.model.DataObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public final class DHCPPropertyWidget 
extends AbstractPropertyWidget<DHCPParameters> implements ValueValidListener {

	/**
	 * Builds the widget without a qualifier row.
	 */
	public DHCPPropertyWidget(DataObject.Property<DHCPParameters> property) {
		this(property, false);
	}
	
	/**
	 * With showQualifier set, a qualifier choice is built; otherwise persist stays null, and every
	 * use of it below is guarded by showQualifier.
	 */
	public DHCPPropertyWidget(DataObject.Property<DHCPParameters> property, boolean showQualifier) {
		super(property);
		this.showQualifier = showQualifier;
		if(this.showQualifier) {
			persist = new ChoicePropertyWidget<DHCPParameters.Qualifier>(null, DHCPParameters.Qualifier.values());
		} else {
			persist = null;
		}
	}	
	
	private final boolean showQualifier;
	
	/**
	 * Child widgets get a null property, so this widget reads and writes them directly and
	 * assembles the combined value itself.
	 */
	private final PatternPropertyWidget arbitrary = new PatternPropertyWidget(null);
	private final PatternPropertyWidget classId = new PatternPropertyWidget(null);
	private final ChoicePropertyWidget<DHCPParameters.Control> control = 
		new ChoicePropertyWidget<DHCPParameters.Control>(null, DHCPParameters.Control.values());
	private final PatternPropertyWidget fqdn = new PatternPropertyWidget(null);
	private final PatternPropertyWidget hostName = new PatternPropertyWidget(null);
	private final PatternPropertyWidget params = new PatternPropertyWidget(null);
	private final PatternPropertyWidget serverId = new PatternPropertyWidget(null);
	private final PatternPropertyWidget uuid = new PatternPropertyWidget(null);
	private final PatternPropertyWidget vendorInfo = new PatternPropertyWidget(null);
	
	/**
	 * Chooses the kind of client ID; the arbitrary field's text is used only when ARBITRARY is
	 * chosen.
	 */
	private final ChoicePropertyWidget<ClientID> clientID = 
		new ChoicePropertyWidget<ClientID>(null, ClientID.values());
	/**
	 * Null unless showQualifier is set.
	 */
	private final ChoicePropertyWidget<DHCPParameters.Qualifier> persist;
	
	/**
	 * Builds a new DHCPParameters from the current field contents. An empty text field leaves its
	 * option out of the builder rather than passing "", so an empty field means the option is
	 * absent. Control is passed while its field is shown. With no client-ID choice selected, or
	 * the choice hidden, no client-ID form is set.
	 */
	@Override public DHCPParameters getValue() {
		DHCPParameters.Builder builder = new DHCPParameters.Builder();
		ClientID cid = clientID.getControl().getVisible() ? clientID.getValue() : null;
		// For ARBITRARY the field text is passed even when empty; MAC and STATIONNAME take no
		// text.
		if(cid == ClientID.ARBITRARY) {
			builder.forArbitraryID(arbitrary.getValue());
		}else if(cid == ClientID.MAC) {
			builder.forMACID();
		}else if(cid == ClientID.STATIONNAME) {
			builder.forStationNameID();
		}
		if(!classId.getValue().isEmpty()) {
			builder.forClassID(classId.getValue());
		}
		// forControl is called in both cases, with null when the control row is hidden.
		builder.forControl(control.getControl().getVisible() ? control.getValue() : null);
		if(!fqdn.getValue().isEmpty()) {
			builder.forFQDN(fqdn.getValue());
		}
		if(!hostName.getValue().isEmpty()) {
			builder.forHostName(hostName.getValue());
		}
		if(!params.getValue().isEmpty()) {
			builder.forParamList(params.getValue());
		}
		if(!serverId.getValue().isEmpty()) {
			builder.forServerID(serverId.getValue());
		}
		if(!uuid.getValue().isEmpty()) {
			builder.forUUIDBasedID(uuid.getValue());
		}
		if(!vendorInfo.getValue().isEmpty()) {
			builder.forVendorInfo(vendorInfo.getValue());
		}
		// The qualifier is passed only when its row exists, taking whatever choice is currently
		// selected.
		if(showQualifier) {
			builder.forQualifier(persist.getValue());
		}
		return builder.build();
	}
	
	@Override public void create(Composite parent, int additionalStyle,
			boolean readOnly) {
		panel = new Composite(parent, additionalStyle);
		// Each label is created just before its field, so with two columns a label sits beside the
		// field created after it, provided each child adds one control to the panel.
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW0);
		classId.create(panel, additionalStyle, readOnly);
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW1);
		control.create(panel, additionalStyle, readOnly);
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW2);
		fqdn.create(panel, additionalStyle, readOnly);
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW3);
		hostName.create(panel, additionalStyle, readOnly);
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW4);
		clientID.create(panel, additionalStyle, readOnly);
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW5);
		arbitrary.create(panel, additionalStyle, readOnly);
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW6);
		params.create(panel, additionalStyle, readOnly);
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW7);
		serverId.create(panel, additionalStyle, readOnly);
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW8);
		uuid.create(panel, additionalStyle, readOnly);
		
		(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW9);
		vendorInfo.create(panel, additionalStyle, readOnly);
		
		if(showQualifier) {
			(new Label(panel, SWT.NONE)).setText(Messages.DHCPPropertyW10);
			persist.create(panel, additionalStyle, readOnly);
			// The qualifier's listener is registered only here, because persist is null otherwise.
			persist.setValueValidListener(this);
		}
		
		// Registering this widget with the children makes each child's validity change call
		// valueValidityChanged, which recomputes the overall state.
		classId.setValueValidListener(this);
		control.setValueValidListener(this);
		fqdn.setValueValidListener(this);
		hostName.setValueValidListener(this);
		classId.setValueValidListener(this);
		arbitrary.setValueValidListener(this);
		params.setValueValidListener(this);
		serverId.setValueValidListener(this);
		uuid.setValueValidListener(this);
		vendorInfo.setValueValidListener(this);
		
		// Computes the starting validity from the children's current state, since no child event
		// has fired yet.
		valueValidityChanged(true);
	}
	
	/**
	 * Null until create runs, so getControl returns null before then.
	 */
	private Composite panel;

	@Override public Control getControl() {
		return panel;
	}
	
	@Override public boolean setValue(final DHCPParameters value) {
		// Results are combined with the non-short-circuit &, so every field is still written after
		// one rejects its value; the method returns true only if every setValue call made here
		// accepted. The value must not be null, because it is dereferenced at once.
		boolean result = true;
		
		if(value.hasClassID()) {
			// Writing "" for an absent option makes getValue leave it out again, so a set/get
			// round trip keeps absent options absent.
			result = result & classId.setValue(value.getClassID());
		}else {
			result = result & classId.setValue("");
		}
		
		// Client ID and control are hidden rather than cleared when absent; their previous
		// selection stays in place, but getValue leaves hidden fields out. If a client ID is
		// present but of none of the three known kinds, the selection is left unchanged.
		if(value.hasClientID()) {
			// Rows are shown again because an earlier call may have hidden them; the arbitrary row
			// stays visible even for MAC and station-name IDs.
			arbitrary.getControl().setVisible(true);
			clientID.getControl().setVisible(true);
			if(value.isArbitraryClientID()) {
				result = result & clientID.setValue(ClientID.ARBITRARY);
				result = result & arbitrary.setValue(value.getArbitraryClientID());
			}else if(value.isMACClientID()) {
				result = result & clientID.setValue(ClientID.MAC);
				// Clears the arbitrary text so that text left from an earlier ARBITRARY value does
				// not remain in the field.
				result = result & arbitrary.setValue("");
			}else if(value.isStationNameClientID()) {
				result = result & clientID.setValue(ClientID.STATIONNAME);
				result = result & arbitrary.setValue("");
			}
		}else {
			// Hiding both rows makes getValue send no client ID, even though the old selection and
			// text remain.
			arbitrary.getControl().setVisible(false);
			clientID.getControl().setVisible(false);
		}
		
		if(value.hasControl()) {
			control.getControl().setVisible(true);
			result = result & control.setValue(value.getControl());
		}else {
			control.getControl().setVisible(false);
		}
		
		if(value.hasFQDN()) {
			result = result & fqdn.setValue(value.getFQDN());
		}else {
			result = result & fqdn.setValue("");
		}
		
		if(value.hasHostName()) {
			result = result & hostName.setValue(value.getHostName());
		}else {
			result = result & hostName.setValue("");
		}
		
		if(value.hasParamRequestList()) {
			result = result & params.setValue(value.getParamRequestList());
		}else {
			result = result & params.setValue("");
		}
		
		if(value.hasServerID()) {
			result = result & serverId.setValue(value.getServerID());
		}else {
			result = result & serverId.setValue("");
		}
		
		if(value.hasUUIDClientID()) {
			result = result & uuid.setValue(value.getUUIDClientID());
		}else {
			result = result & uuid.setValue("");
		}
		
		if(value.hasVendorSpecificInfo()) {
			result = result & vendorInfo.setValue(value.getVendorSpecificInfo());
		}else {
			result = result & vendorInfo.setValue("");
		}
		
		// If the value has no qualifier, the previous qualifier selection is left as it was.
		if(showQualifier && value.hasQualifier()) {
			result = result & persist.setValue(value.getQualifier());
		}
		
		return result;
	}

	/**
	 * The argument is ignored; validity is recomputed from scratch from the children's current
	 * flags, and the qualifier counts only when shown.
	 */
	@Override public void valueValidityChanged(boolean validity) {
		setValueValid(    arbitrary.isValueValid()
						&&classId  .isValueValid()
						&&fqdn     .isValueValid()
						&&hostName.isValueValid()
						&&hostName.isValueValid()
						&&params   .isValueValid()
						&&serverId .isValueValid()
						&&uuid     .isValueValid()
						&&vendorInfo.isValueValid()
						&&( !showQualifier || persist.isValueValid()));
	}
	
	/**
	 * Forwards the same listener to each child, and to the qualifier only when it exists.
	 */
	@Override  public void setFocusListener(FocusListener listener) {
		arbitrary.setFocusListener(listener);
		classId.setFocusListener(listener);
		control.setFocusListener(listener);
		fqdn.setFocusListener(listener);
		hostName.setFocusListener(listener);
		params.setFocusListener(listener);
		serverId.setFocusListener(listener);
		uuid.setFocusListener(listener);
		vendorInfo.setFocusListener(listener);
		clientID.setFocusListener(listener);
		if(showQualifier) persist.setFocusListener(listener);
	}

	/**
	 * Kinds of client ID offered by the selector; getValue maps each one to a Builder call, and
	 * setValue maps them back from the DHCPParameters predicates.
	 */
	private static enum ClientID {
		MAC, STATIONNAME, ARBITRARY;
	}
}
