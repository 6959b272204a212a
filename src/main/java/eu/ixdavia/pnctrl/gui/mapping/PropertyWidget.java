package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Property UI is analoguous to {@link DataObject.Property}, though you
 * may have more than one widget for one property if you wish.
 */
public interface PropertyWidget<T> {

	/**
	 * Returns the property that this widget represents in the UI.
	 * 
	 * @return Property that this widget represents.
	 */
	DataObject.Property<T> getProperty();

	/**
	 * Returns the value currently held by the widget.
	 * 
	 * @return Value that is being edited.
	 */
	T getValue();

	/**
	 * Creates the visual representation on the specified Composite.
	 * 
	 * @param parent
	 * @param additionalStyle
	 *            allows you to pass in a style which gets or-ed into
	 *            the control if you want it so.
	 * @param readOnly
	 *            Whether the widget is displayed read-only.
	 */
	void create(Composite parent, int additionalStyle, boolean readOnly);

	/**
	 * Returns the control allocated for this widget.
	 */
	Control getControl();

	/**
	 * Initializes the widget with another value.
	 * 
	 * @param value
	 *            Value to initialize with.
	 * @return True, if the value was accepted.
	 */
	boolean setValue(T value);

	/**
	 * Tells whether the current value is valid, e.g. to disable the OK
	 * button otherwise.
	 * 
	 * @return True, if the value is valid.
	 */
	boolean isValueValid();

	/**
	 * Can be used to get notified about changes in the value validity,
	 * should you want to change some state elsewhere.
	 * 
	 * @param listener
	 *            Listener to set.
	 */
	void setValueValidListener(ValueValidListener listener);

	/**
	 * Can be used to retrieve a hint message, which might be null.
	 * 
	 * @return A description why the value is invalid, may be null.
	 */
	String getValueValidityMessage();

	/**
	 * Registers a focus listener on the toplevel control of the
	 * widget.
	 * 
	 * @param listener
	 *            New listener.
	 */
	void setFocusListener(FocusListener listener);
}
