/*
 * Edits a DeviceID as two stacked hexadecimal fields, vendor ID above device ID, in a two-column
 * panel. getValue builds a new DeviceID from the fields' current numbers, and setValue writes them
 * back. In read-only mode a vendor known to VendorIDMapping is shown as its hex code followed by
 * its name. create must run before the other methods.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.DeviceID;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public final class DeviceIDWidget extends AbstractPropertyWidget<DeviceID>
implements ValueValidListener {

	public DeviceIDWidget(DataObject.Property<DeviceID> property) {
		super(property);
	}
	
	private final HexPropertyWidget vid = new HexPropertyWidget(null);
	private final HexPropertyWidget did = new HexPropertyWidget(null);
	
	@Override public DeviceID getValue() {
		// The constructor takes the device ID first and then the vendor ID.
		return new DeviceID(did.getValue(), vid.getValue());
	}
	
	@Override public void create(Composite parent, int additionalStyle, boolean readOnly) {
		// Kept because setValue chooses the vendor display from it.
		this.readOnlyMode = readOnly;
		panel = new Composite(parent, additionalStyle);
		panel.setLayout(new GridLayout(2, false));
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		(new Label(panel, SWT.NONE)).setText(Messages.deviceIDWidget0);
		this.vid.create(panel, additionalStyle, readOnly);
		(new Label(panel, SWT.NONE)).setText(Messages.deviceIDWidget1);
		this.did.create(panel, additionalStyle, readOnly);
		this.did.setValueValidListener(this);
		this.vid.setValueValidListener(this);
		// Starts valid because each hex field starts at 0, which lies within its default range.
		setValueValid(true);
	}
	
	private Composite panel;
	private boolean readOnlyMode = false;
	
	@Override public Control getControl() {
		return this.panel;
	}
	
	@Override public boolean setValue(DeviceID value) {
		// Null empties both fields' text; the numbers they hold are left as they were.
		if(null == value) {
			this.vid.setValue(null);
			this.did.setValue(null);
			return true;
		}
		// forceText writes text such as "0x002A (" plus the mapped name plus ")" without a range
		// check, and this branch returns true.
		if(this.readOnlyMode && VendorIDMapping.INSTANCE.has(value.getVendorID())) {
			this.vid.forceText(String.format("0x%04X (", value.getVendorID())
					+VendorIDMapping.INSTANCE.getString(value.getVendorID())+")");
			this.did.setValue(value.getDeviceID());
			return true;
		}else {
			// && short-circuits, so a rejected vendor ID leaves the device field unchanged.
			return this.vid.setValue(value.getVendorID()) 
					&& this.did.setValue(value.getDeviceID());
		}
	}

	/**
	 * The device ID message is applied last, so it wins when both fields report one. The widget is
	 * valid only while both fields are.
	 */
	@Override public void valueValidityChanged(boolean validity) {
		String message = this.vid.getValueValidityMessage();
		if(message != null && !message.isEmpty()) {
			setMessage(message);
		}
		message = this.did.getValueValidityMessage();
		if(message != null && !message.isEmpty()) {
			setMessage(message);
		}
		setValueValid(this.vid.isValueValid() && this.did.isValueValid());
	}

	/**
	 * Forwards the listener to both fields.
	 */
	@Override public void setFocusListener(FocusListener listener) {
		this.did.setFocusListener(listener);
		this.vid.setFocusListener(listener);
	}
}
