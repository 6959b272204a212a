/*
 * Edits an Integer in a single SWT text field, accepting any text that Integer.decode parses
 * within the inclusive range [min, max]: hex with "0x" or "#", octal with a leading 0 ("010" is
 * 8), and decimal. Each modification is validated: valid text updates the stored value and hides
 * the error decoration, while invalid text marks the widget invalid and, unless read-only, shows
 * the message. setValue writes numbers as four-digit uppercase hex. create must run first, because
 * setValue and forceText use the text field.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public final class HexPropertyWidget extends AbstractPropertyWidget<Integer> {

	/**
	 * The default range is 0 to 65535.
	 */
	public HexPropertyWidget(DataObject.Property<Integer> property) {
		super(property);
		this.min = 0x0000;
		this.max = 0xffff;
	}
	
	public HexPropertyWidget(DataObject.Property<Integer> property, int min, int max) {
		super(property);
		this.max = max;
		this.min = min;
	}
	
	private final int min;
	private final int max;
	
	private Text text;
	/**
	 * The last accepted number; invalid typing leaves it unchanged.
	 */
	private Integer value;
	
	@Override public Integer getValue() {
		return this.value;
	}
	
	@Override public void create(Composite parent, int additionalStyle, final boolean readOnly) {
		this.text = new Text(parent, SWT.BORDER|additionalStyle);
		if(parent.getLayout() instanceof GridLayout) {
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		// The tooltip shows the bounds in decimal, for example 0 and 65535.
		text.setToolTipText(this.min+Messages.hexPropertyWidget0+this.max);
		final ControlDecoration deco = createDecoration(text);
		// Runs before the modify listener is added, so the initial "0" does not go through the
		// handler.
		setInitial();
		this.text.addModifyListener(new ModifyListener() {
			@Override public void modifyText(ModifyEvent event) {
				ValidationResult<String, Integer> res = validate(text.getText());
				setMessage(res.getMessage());
				if(res.isOK()) {
					deco.hide();
					value = res.getResult();
					setValueValid(true);
				}else {
					setValueValid(false);
					if(!readOnly) {
						deco.setDescriptionText(res.getMessage());
						deco.show();
					}
				}
			}
		});
		connectToFocus(this.text);
	}
	
	@Override public Control getControl() {
		// Throws before create has run or after the text field is disposed.
		if(this.text == null || this.text.isDisposed()) { 
			throw new IllegalStateException(Messages.hexPropertyWidget1);
		}
		return this.text;
	}

	@Override public boolean setValue(Integer value) {
		// Only the text is emptied; the stored number keeps its previous value.
		if(null == value) {
			this.text.setText(""); //$NON-NLS-1$
			return true;
		}
		// A value out of range, such as 0x10000 with the default bounds, returns false and leaves
		// both the text and the stored value untouched.
		ValidationResult<String, Integer> result = this.validate(value);
		if(result.isOK()) {
			this.value = value;
			// 255 becomes "0x00FF", which decodes back to the same number when the modify handler
			// runs.
			this.text.setText(String.format("0x%04X", value)); //$NON-NLS-1$
			setValueValid(true);
			return true;
		}else {
			return false;
		}
	}
	
	/**
	 * Writes any text without decoding or range checking.
	 */
	public void forceText(String text) {
		this.text.setText(text);
	}
	
	private ValidationResult<String, Integer> validate(String s) {
		try {
			// Text that cannot be decoded becomes an INVALID result rather than an exception.
			return validate(Integer.decode(s));
		}catch(NumberFormatException exc) {
			return new ValidationResultImpl<String, Integer>(ValidationResult.Status.INVALID, 
					Messages.hexPropertyWidget3, s, null);
		}
	}
	
	private ValidationResult<String, Integer> validate(Integer num) {
		// Both bounds are inclusive.
		if(num<this.min || num>this.max) {
			return new ValidationResultImpl<String, Integer>(ValidationResult.Status.INVALID, 
					Messages.hexPropertyWidget4, null, num);
		}else {
			return new ValidationResultImpl<String, Integer>(null, num);
		}
	}
	
	private void setInitial() {
		this.value = 0;
		this.text.setText(Integer.toHexString(0x00));
		setValueValid(true);
	}
}
