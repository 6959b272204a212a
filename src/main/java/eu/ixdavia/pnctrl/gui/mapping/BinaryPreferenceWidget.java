package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.app.PKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * Widget for binary type preference.
 * Automatically added to parent.
 */
public final class BinaryPreferenceWidget extends AbstractPreferenceWidget<Boolean>{

	/** Button */
	private final Button button;
	
	
	/**
	 * Create a new widget 
	 * @param key key that the widget should handle
	 * @param parent parent to add widget to
	 * @param text text to display
	 */
	public BinaryPreferenceWidget(final PKey<Boolean> key, final Composite parent, final String text) {
		super(key);
		// The button is created here, so the parent must exist when the widget is constructed.
		button = new Button(parent,SWT.CHECK);
		button.setText(text);
	}

	
	/**
	 * Set a tooltip for this widget
	 * @param text tooltip text
	 */
	public void setToolTip(final String text){
		button.setToolTipText(text);
	}
	
	@Override
	protected void setValue(final Boolean value) {
		// Unboxing a null value throws NullPointerException, so the non-null rule is enforced
		// here.
		button.setSelection(value);
	}

	@Override
	protected Boolean getValue() {
		// Autoboxed from the button state, so never null.
		return button.getSelection();
	}

}
