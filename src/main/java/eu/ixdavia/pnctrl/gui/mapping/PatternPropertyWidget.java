package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.PatternMatch;
import eu.ixdavia.pnctrl.model.PatternValidator;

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
 * Pattern property widget is a text widget that accepts only input
 * matching a validator. Use this widget for properties with restricted
 * input patterns.
 */
public class PatternPropertyWidget extends AbstractPropertyWidget<String> {

	private final PatternValidator validator;
	/**
	 * Holds the initial text or the last text that passed validation. Invalid edits do not change
	 * it.
	 */
	private String value;
	private Text text;
	private final String initial;
	private boolean readOnly = false;

	/**
	 * Creates a property widget that shows an empty box and a pattern
	 * that accepts all texts as valid input (".*"). You may use
	 * {@link #setValue(String)} to initialize it.
	 * 
	 * @param property
	 *            Property that this widget controls.
	 */
	public PatternPropertyWidget(final DataObject.Property<String> property) {
		super(property);
		// ".*" accepts any text, including the empty string.
		this.validator = new SimpleValidator(".*");
		this.initial = "";
	}

	/**
	 * Creates a property widget that shows initial text.
	 * 
	 * @param property
	 *            Property that this widget controls.
	 * @param initial
	 *            Initial value to show.
	 * @param pattern
	 *            Regular expression describing valid input.
	 */
	public PatternPropertyWidget(final DataObject.Property<String> property,
			final String initial, final String pattern) {
		super(property);
		this.validator = new SimpleValidator(pattern);
		this.initial = initial;
	}

	/**
	 * Creates a property widget that shows initial text.
	 * 
	 * @param property
	 *            Property that this widget controls.
	 * @param initial
	 *            Initial value to show.
	 * @param validator
	 *            Validator for input.
	 */
	public PatternPropertyWidget(final DataObject.Property<String> property,
			final String initial, final PatternValidator validator) {
		super(property);
		this.initial = initial;
		this.validator = validator;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void create(final Composite parent, final int additionalStyle,
			final boolean readOnly) {
		// Stored before anything else because setValue consults it.
		this.readOnly = readOnly;
		text = new Text(parent, SWT.BORDER | additionalStyle);
		if (parent.getLayout() instanceof GridLayout) {
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		final ControlDecoration deco = createDecoration(text);
		// Runs before the listener is attached, so the initial setText does not show the
		// decoration or set a message.
		setInitial(deco);

		text.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent event) {
				final ValidationResult<String, String> res = validate(text
						.getText());
				setMessage(res.getMessage());
				if (res.isOK()) {
					deco.hide();
					// Only valid text updates value; invalid text keeps the last valid one.
					PatternPropertyWidget.this.value = res.getResult();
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
		connectToFocus(text);
	}

	@Override
	public Control getControl() {
		return text;
	}

	@Override
	public boolean setValue(final String value) {
		final ValidationResult<String, String> res = validate(value);
		// In read-only mode invalid values are accepted too.
		if (!readOnly && !res.isOK()) {
			return false;
		}
		this.value = value;
		// Requires create to have run. setText fires the modify listener, which may mark the value
		// invalid; the following line then marks it valid again.
		text.setText(value);
		setValueValid(true);
		return true;
	}

	/**
	 * Sets the initial setting.
	 * 
	 * @param deco
	 *            ControlDecoration to manipulate.
	 */
	private void setInitial(final ControlDecoration deco) {
		value = initial;
		text.setText(initial);
		final ValidationResult<String, String> res = validate(text.getText());
		if (res.isOK()) {
			setValueValid(true);
		} else {
			setValueValid(false);
		}
	}

	protected ValidationResult<String, String> validate(final String text) {
		final PatternMatch match = validator.check(text);
		// Code 0 means the text matched.
		if (match.getCode() == 0) {
			return new ValidationResultImpl<String, String>(text, text);
		} else {
			return new ValidationResultImpl<String, String>(
					ValidationResult.Status.INVALID, match.getMessage(), text,
					text);
		}
	}

	/**
	 * Lets subclasses update value without touching the text control.
	 */
	protected void setValueInternal(final String text) {
		this.value = text;
	}

	/**
	 * Simple implementation of PatternValidator, using RegExp syntax.
	 */
	private static class SimpleValidator implements PatternValidator {

		/**
		 * One failure result is shared by all instances.
		 */
		private static final PatternMatch FAIL_PM;

		static {
			FAIL_PM = new PatternMatch(-1, Messages.PatternPropertyW2);
		}

		private final Pattern pattern;

		public SimpleValidator(final String pattern) {
			this.pattern = Pattern.compile(pattern);
		}

		/**
		 * Uses the Pattern.matches method to check the string.
		 */
		@Override
		public PatternMatch check(final String text) {
			// matches requires the whole text to match, not just a substring.
			return pattern.matcher(text).matches() ? PatternMatch.OK_PM
					: FAIL_PM;
		}
	}
}
