package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Set property widget shows one check box per enum option and yields
 * the selected options as an {@link EnumSet}. The set of options is
 * fixed at construction.
 */
public final class SetPropertyWidget<T extends Enum<T>> extends
		AbstractPropertyWidget<EnumSet<T>> {

	/**
	 * Buttons are created in options order, so child i of panel belongs to options[i]; setValue
	 * and computeValue rely on this.
	 */
	private final T[] options;
	private EnumSet<T> value;
	private Composite panel;

	/**
	 * Creates a property widget that allows all values passed in to be
	 * retrieved with {@link #getValue()} if and only if the user
	 * selected them via the checkboxes. At least one entry has to be
	 * passed in (else it is not possible to create an empty set).
	 * 
	 * @param property
	 *            Property that this widget controls.
	 * @param options
	 *            Set of enum element options - at least one for
	 *            creating type information.
	 */
	public SetPropertyWidget(final DataObject.Property<EnumSet<T>> property,
			final T... options) {
		super(property);
		// computeValue reads options[0] for the empty set, so create fails with an empty options
		// array.
		this.options = options;
	}

	@Override
	public EnumSet<T> getValue() {
		return value;
	}

	@Override
	public void create(final Composite parent, final int additionalStyle,
			final boolean readOnly) {
		this.panel = new Composite(parent, SWT.NONE);
		panel.setLayout(new GridLayout());
		for (final T element : options) {
			final Button button = new Button(panel, SWT.CHECK);
			button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			button.setText(element.toString());
			button.setSelection(false);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent event) {
					computeValue();
				}
			});
		}
		setValueValid(true);
		// All boxes start unchecked, so value starts as an empty set.
		computeValue();
	}

	@Override
	public Control getControl() {
		return panel;
	}

	@Override
	public boolean setValue(final EnumSet<T> value) {
		final Control[] controls = panel.getChildren();
		for (int i = 0; i < controls.length; i++) {
			((Button) controls[i]).setSelection(false);
		}
		for (int i = 0; i < options.length; i++) {
			if (value.contains(options[i])) {
				((Button) controls[i]).setSelection(true);
			}
		}
		// The caller's set is stored as is; a later click replaces it with a freshly computed set.
		this.value = value;
		return true;
	}

	@SuppressWarnings("unchecked")
	private void computeValue() {
		final Control[] controls = panel.getChildren();
		final List<T> selected = new ArrayList<T>();
		for (int i = 0; i < controls.length; i++) {
			if (((Button) controls[i]).getSelection()) {
				selected.add(options[i]);
			}
		}
		if (selected.isEmpty()) {
			// EnumSet.copyOf rejects an empty collection, so the empty case needs the element
			// class explicitly.
			this.value = EnumSet.noneOf((Class<T>) options[0].getClass());
		} else {
			this.value = EnumSet.copyOf(selected);
		}
	}
}
