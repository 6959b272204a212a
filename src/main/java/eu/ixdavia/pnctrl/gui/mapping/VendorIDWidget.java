/*
 * Edits an Integer vendor ID property through a text field and a "..." button, with a label below
 * them naming the vendor. Typed text goes through setValueString. The dialog and other callers go
 * through setValue, which writes the text field and so runs setValueString as well. Only values
 * from 0 to 0xFFFF are accepted as the widget's value; anything else marks it invalid with a
 * message and keeps the last accepted value.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public final class VendorIDWidget extends AbstractPropertyWidget<Integer> {
	
		private Composite panel;
		private Text text;
		/**
		 * Null until a first valid value is accepted, so getValue can return null.
		 */
		private Integer value;
		private Label vendorLabel;
		
		public VendorIDWidget(DataObject.Property<Integer> property) {
			super(property);
		}
		
		@Override
		public Integer getValue() {
			return value;
		}
	
		@Override
		public void create(Composite parent, int additionalStyle, boolean readOnly) {
			panel = new Composite(parent, SWT.NONE);
			panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// With two columns, the text field and button share the first row and the vendor label
			// falls into the next one.
			panel.setLayout(new GridLayout(2, false));
			
			text = new Text(panel, SWT.BORDER);
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			
			final Button button = new Button(panel, SWT.PUSH);
			button.setText("..."); //$NON-NLS-1$
			button.addSelectionListener(new SelectionAdapter() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					final VendorIDDialog dialog = new VendorIDDialog(button.getShell());
					// Cancel leaves the current value unchanged.
					if(Window.OK == dialog.open()) {
						setValue(dialog.getVendorID());
					}
				}
			});
			
			text.addModifyListener(new ModifyListener() {
				
				@Override
				public void modifyText(ModifyEvent e) {
					setValueString(text.getText());	
				}
			});
			setMessage(Messages.VendorIDWidget_1);
			// The widget starts invalid until a value is typed, chosen or set.
			setValueValid(false);
				
			vendorLabel = new Label(panel, SWT.NONE);
			vendorLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	
		@Override
		public Control getControl() {
			return panel;
		}
	
		@Override
		public boolean setValue(Integer value) {
			// The argument must not be null because it is unboxed here. In range, setText fires
			// the modify listener, so setValueString refreshes the vendor label.
			if(0 <= value && value <= 0xFFFF) {
				this.value = value;
				text.setText(String.format("0x%04X", value)); //$NON-NLS-1$
				setValueValid(true);
				return true;
			} else {
				if(VendorIDMapping.INSTANCE.has(value)) {
					vendorLabel.setText(VendorIDMapping.INSTANCE.getString(value));
				} else {
					vendorLabel.setText(""); //$NON-NLS-1$
				}
				setMessage(Messages.VendorIDWidget_3);
				setValueValid(false);
				return false;
			}
		}
		
		private void setValueString(String value) {
			try {
				// Integer.decode accepts decimal, "0x" or "#" hex and leading-zero octal, so "42",
				// "0x2A" and "052" all give 42.
				int ival = Integer.decode(value);
				if(0 <= ival && ival <= 0xFFFF) {
					this.value = ival;
					setValueValid(true);
					// The label shows a name only for IDs in the map; an unmapped ID clears it
					// instead of showing hex.
					if(VendorIDMapping.INSTANCE.has(ival)) {
						vendorLabel.setText(VendorIDMapping.INSTANCE.getString(ival));
					} else {
						vendorLabel.setText(""); //$NON-NLS-1$
					}
				} else {
					setMessage(Messages.VendorIDWidget_4);
					setValueValid(false);
				}
			} catch(NumberFormatException e) {
				setMessage(Messages.VendorIDWidget_5);
				setValueValid(false);
			}
		}
	}
