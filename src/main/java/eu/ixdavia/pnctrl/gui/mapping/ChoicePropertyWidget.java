/*
 * Edits an enum property through a read-only drop-down list. The list items follow the order of
 * the options array, so a combo index maps straight to options[index] when the user selects, and
 * setValue selects an item by that index. The value stays null and invalid until the user picks an
 * item or setValue matches one of the options.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Widget for enum type property
 * @param <T> Type of enum
 */
public final class ChoicePropertyWidget<T extends Enum<T>> extends AbstractPropertyWidget<T> {

	/** All options */
	private final T[] options;
	
	/** Current value */
	private T value;
	/** Combo */
	private Combo combo;
	
	
	/**
	 * Create a new widget for the specified property
	 * @param property property that this widget handles
	 * @param options options available for selection
	 */
	public ChoicePropertyWidget(final DataObject.Property<T> property,final T ... options) {
		super(property);
		// The order of this array sets the combo item indices used by the selection listener and
		// by setValue.
		this.options = options;
	}

	@Override
	public T getValue() {
		return value;
	}

	
	@SuppressWarnings("hiding")
	@Override
	public void create(final Composite parent,final int additionalStyle, final boolean readOnly) {
		combo = new Combo(parent,SWT.DROP_DOWN|SWT.READ_ONLY);
		if( parent.getLayout() instanceof GridLayout){
			this.combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		
		for(final T option: options){
			combo.add(option.toString());
		}
		
		// Starts invalid because create selects no item. Only a selection or a successful setValue
		// marks the widget valid.
		setValueValid(false);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final int index = combo.getSelectionIndex();
				// getSelectionIndex returns -1 when nothing is selected. The check keeps -1 from
				// being used as an index into options.
				if(index >= 0){
					value = options[index];
					setValueValid(true);
				}
			}
		});
		
		
		connectToFocus(combo);
	}

	
	@Override
	public Control getControl(){
		return combo;
	}
	
	
	@Override
	public boolean setValue(final T value) {
		// Searches the options in order with equals. If the match is at index 2, the value is
		// stored, marked valid and combo item 2 is selected. A null value, or one not among the
		// options, returns false and leaves the value and validity as they were.
		for(int i=0;i<options.length;i++){
			if(options[i].equals(value)){
				this.value = value;
				setValueValid(true);
				combo.select(i);
				return true;
			}
		}
		
		return false;
	}
}
