package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Widget for binary type property.<br>
 * The actual widget is added to the panel automatically.
 */
public final class BinaryPropertyWidget extends AbstractPropertyWidget<Boolean> {

	/** Current value */
	private Boolean value;
	/** Button */
	private Button button;
	
	/**
	 * Create a new widget for the specified property
	 * @param property property that this widget handles
	 */
	public BinaryPropertyWidget(final DataObject.Property<Boolean> property) {
		super(property);
	}

	@Override
	public Boolean getValue() {
		return value;
	}

	
	@Override
	public void create(final Composite parent,final int additionalStyle, final boolean readOnly) {
		button = new Button(parent,SWT.CHECK);
		// The box shows unchecked, but value stays null until the user clicks or setValue runs.
		button.setSelection(false);
		// A checkbox always holds a usable state, so it is marked valid once and never changed.
		setValueValid(true);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				value = button.getSelection();
			}
		});
		
		connectToFocus(button);
	}

	
	@Override
	public Control getControl(){
		return button;
	}
	
	
	@Override
	public boolean setValue(final Boolean value) {
		// null is treated as false, so after any setValue call getValue is non-null.
		if(null==value){
			button.setSelection(false);
			this.value = false;
			return true;
		}else{
			button.setSelection(value);
			this.value = value;
			return true;
		}
	}
	
}
