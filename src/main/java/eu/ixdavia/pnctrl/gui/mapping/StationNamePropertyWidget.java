package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.IdentifySniffContents;
import eu.ixdavia.pnctrl.model.PatternValidator;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Widget to show and enter station name. This widget offers the
 * missing device names known from identify sniffing as suggestions.
 * If there are none, a degenerated form of a pattern property widget
 * without a combo box is displayed.
 */
public class StationNamePropertyWidget extends PatternPropertyWidget {

	/**
	 * Kept here because the superclass copy is private.
	 */
	private final String initial;
	private Combo combo;
	private final boolean setExt;

	/**
	 * Creates a property widget that shows initial text.
	 * 
	 * @param property
	 *            Property that this widget controls.
	 * @param initial
	 *            Initial value to show.
	 * @param validator
	 *            Validator for input.
	 * @param getExt
	 *            Get extensions flag, not used by this widget.
	 * @param setExt
	 *            Set extensions flag; suggestions are only offered if
	 *            it is set.
	 */
	public StationNamePropertyWidget(
			final DataObject.Property<String> property, final String initial,
			final PatternValidator validator, final boolean getExt,
			final boolean setExt) {
		super(property, initial, validator);
		this.setExt = setExt;
		this.initial = initial;
	}

	/**
	 * Either creates a widget with suggestions (if set extensions are
	 * enabled, the widget is not read-only and IdentifySniffContents
	 * lists missing device names) or a widget like a pattern property
	 * widget otherwise.
	 */
	@Override
	public void create(final Composite parent, final int additionalStyle,
			final boolean readOnly) {
		boolean offerSuggestions;
		// Suggestions require set extensions, an editable widget, and at least one missing device
		// name from identify sniffing.
		offerSuggestions = setExt && (!readOnly);
		final IdentifySniffContents missing = Context.ROOT
				.get(IdentifySniffContents.class);
		offerSuggestions &= (missing != null)
				&& (!missing.getMissingDeviceNames().isEmpty());

		if (offerSuggestions) {
			combo = new Combo(parent, SWT.BORDER | additionalStyle);
			if (parent.getLayout() instanceof GridLayout) {
				combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
			final ControlDecoration deco = createDecoration(combo);
			// Called before the listener is attached, so setting the initial text does not run
			// validation feedback.
			setInitial(deco);
			combo.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(final ModifyEvent event) {
					final ValidationResult<String, String> res = validate(combo
							.getText());
					setMessage(res.getMessage());
					if (res.isOK()) {
						deco.hide();
						// The superclass value field is private, so it is updated through this
						// hook.
						setValueInternal(res.getResult());
						setValueValid(true);
					} else {
						setValueValid(false);
						deco.setDescriptionText(res.getMessage());
						if (!readOnly) {
							deco.show();
						}
					}
				}
			});
			// Adding items does not change the combo text.
			for (final String name : missing.getMissingDeviceNames()) {
				combo.add(name);
			}
			connectToFocus(combo);
		} else {
			// combo stays null in this case, and setValue and getControl then delegate to the
			// superclass.
			super.create(parent, additionalStyle, readOnly);
		}
	}

	@Override
	public boolean setValue(final String value) {
		if (null == combo) {
			return super.setValue(value);
		}
		final ValidationResult<String, String> res = validate(value);
		// An invalid value is rejected and leaves the combo text and validity unchanged. The combo
		// only exists when not read-only.
		if (res.isOK()) {
			setValueValid(true);
			// setText fires the modify listener, which validates the same text again.
			combo.setText(value);
			setValueInternal(value);
		}
		return res.isOK();
	}

	@Override
	public Control getControl() {
		if (null == combo) {
			return super.getControl();
		}
		return combo;
	}

	/**
	 * Sets the initial value in the combo and validates it.
	 * 
	 * @param deco
	 *            ControlDecoration to manipulate.
	 */
	private void setInitial(final ControlDecoration deco) {
		setValueInternal(initial);
		combo.setText(initial);
		final ValidationResult<String, String> res = validate(combo.getText());
		if (res.isOK()) {
			setValueValid(true);
		} else {
			setValueValid(false);
		}
	}
}
