package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;

import java.util.regex.Pattern;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Widget for MAC/IP address values
 *
 */
public final class AddressPropertyWidget extends AbstractPropertyWidget<Address> {

	/** Current value */
	private Address value;
	/** Input text control */
	private Text text;
	/** Validation pattern */
	private final String pattern;
	
	/**
	 * Create a new widget for the specified property
	 * @param property property that this widget handles
	 * @param initial initial value
	 */
	public AddressPropertyWidget(final DataObject.Property<Address> property,final Address initial) {
		super(property);
		this.value = initial;
		
		// initial must not be null. Its type fixes the pattern for this widget's lifetime, and
		// setValue rejects addresses of any other type.
		if(initial.getType() == Address.AddressType.MAC){
			pattern = "([0-9a-fA-F]{2}:){5}[0-9a-fA-F]{2}";
		}else if(initial.getType() == Address.AddressType.IP4){
			pattern = "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";
		}else{
			// Any text matches here, but convert returns null for other types, so every input
			// becomes a validation error.
			pattern = ".*";
		}
	}

	@Override
	public Address getValue() {
		return this.value;
	}

	
	@SuppressWarnings("hiding")
	@Override
	public void create(final Composite parent,final int additionalStyle, final boolean readOnly) {
		text = new Text(parent,SWT.BORDER | additionalStyle);
		if( parent.getLayout() instanceof GridLayout){
			this.text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		final ControlDecoration deco = createDecoration(text);
		// Runs before the modify listener is added, so filling in the initial text does not
		// trigger validation.
		setInitial();
		text.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(final ModifyEvent e) {
				final ValidationResult<String,Address> res = validate(text.getText());
				setMessage(res.getMessage());
				if(res.isOK()){
					deco.hide();
					// value changes only on valid input; while the text is invalid, getValue
					// returns the last valid address.
					value = res.getResult();
					setValueValid(true);
				}else{
						setValueValid(false);
						deco.setDescriptionText(res.getMessage());
						deco.show();
				}
			}
		});
		
		connectToFocus(text);
	}

	
	@Override
	public Control getControl(){
		return text;
	}
	
	
	@Override
	public boolean setValue(final Address value) {
		if(null==value){
			// The modify listener runs on this setText and flags the empty text invalid; the call
			// after it sets validity back to true. value keeps the previous address.
			text.setText("");
			setValueValid(true);
			return true;
		}else if(value.getType()!=this.value.getType()){
			return false;
		}else{
			this.value = value;
			// This setText also runs the modify listener, which parses the text back into value
			// before validity is set to true.
			text.setText(value.toString());
			setValueValid(true);
			return true;
		}
	}
	
	private void setInitial(){
		text.setText(value.toString());
		setValueValid(true);
	}
	
	/**
	 * Validate user input and convert to address if valid
	 * @param text input to validate
	 * @return validation result
	 */
	private ValidationResult<String,Address> validate(final String text){
		
		// The regex already bounds segment count and digits, so convert is not expected to fail
		// for matching text.
		if(Pattern.matches(pattern, text)){
			//real check not needed, already done by regex...
			final byte[] bytes = convert(this.value.getType(), text);
			if(bytes==null){//unexpected
				return new ValidationResultImpl<String,Address>(ValidationResult.Status.VALIDATION_ERROR,Messages.addressPropertyW3,text,null);
			}
			return new ValidationResultImpl<String,Address>(text,new Address(value.getType(), bytes));
		}else{
			return new ValidationResultImpl<String,Address>(ValidationResult.Status.INVALID,Messages.addressPropertyW4,text,null);
		}
	}
	
	/**
	 * Convert input to address value
	 * @param type type of address
	 * @param input input text
	 * @return binary value or <code>null</code> if cannot be converted
	 */
	private byte[] convert(final Address.AddressType type,final String input){
		if(type == Address.AddressType.IP4){
			// split takes a regex, so the dot must be escaped.
			final String[] segments = input.split("\\.");//splitting '.' needs escaping
			if(segments.length!=4){
				return null;
			}
			final byte bytes[] = new byte[4];
			// The byte cast wraps values above 127 but keeps their bits, e.g. 200 becomes -56.
			for(int i=0;i<segments.length;i++){
				try{
					//only handle decimal values...
					bytes[i] = (byte)Integer.parseInt(segments[i],10);
				}catch(final NumberFormatException exc){
					return null;
				}
			}
			return bytes;
		}else if(type == Address.AddressType.MAC){
			final String[] segments = input.split(":");
			if(segments.length!=6){
				return null;
			}
			final byte bytes[] = new byte[6];
			for(int i=0;i<segments.length;i++){
				try{
					// Hex parse, then byte cast: "ff" gives 255, stored as -1.
					bytes[i] = (byte)Integer.parseInt(segments[i],16);
				}catch(final NumberFormatException exc){
					return null;
				}
			}
			return bytes;
		}else{
			return null;
		}
	}
}
