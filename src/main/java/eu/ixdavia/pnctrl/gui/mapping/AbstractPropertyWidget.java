package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;

/**
 * Abstract base class for all {@link PropertyWidget}s
 * @param <T> Type of value this widget manages
 */
public abstract class AbstractPropertyWidget<T> implements PropertyWidget<T>{

	/** Flag whether the current value is valid */
	private boolean validFlag;
	/** Listener for validity changes */
	private ValueValidListener listener;
	/** Focus change listener */
	private FocusListener focusListener;
	/** Property that this widget is for */	
	private final DataObject.Property<T> property;
	
	/**
	 * Empty means there is nothing to report; it changes only through setMessage.
	 */
	private String message = "";
		
	/**
	 * Create a new widget for a property
	 * @param property property that this widget is for
	 */
	public AbstractPropertyWidget(final DataObject.Property<T> property){
		this.property = property;
	}
	
	@Override
	public final boolean isValueValid(){
		// Starts false, so a widget reports an invalid value until a subclass calls setValueValid.
		return validFlag;
	}
	
	@Override
	public final void setValueValidListener(final ValueValidListener listener) {
		// Only one listener is kept; a later call replaces it, and null stops notification.
		this.listener = listener;
	}
	
	@Override
	public DataObject.Property<T> getProperty() {
		return property;
	}

	@Override
	public String getValueValidityMessage(){
		return message;
	}
	
	@Override
	public void setFocusListener(final FocusListener listener) {
		this.focusListener = listener;
	}

	/**
	 * Connect a control to the focus change listener.
	 * This allows calling the focus listener.
	 * @param control control whose focus gain is forwarded
	 */
	protected final void connectToFocus(final Control control){
		control.addFocusListener(new org.eclipse.swt.events.FocusListener() {
			
			@Override
			public void focusLost(final FocusEvent e) {
			}
			
			@Override
			public void focusGained(final FocusEvent e) {
				// Only focus gain is forwarded, and focus loss is ignored. The field is read when
				// the event fires, so a listener set after connectToFocus still receives it.
				if(null != focusListener){
					focusListener.focusGained();
				}
			}
		});

	}
	
	/**
	 * Set the validity of the widget and notify listener
	 * @param validity new validity, <code>true</code> for valid, <code>false</code> for invalid
	 */
	protected final void setValueValid(final boolean validity){
		this.validFlag = validity;
		if(null != this.listener){
			// Notifies on every call, even when the validity did not change.
			this.listener.valueValidityChanged(validFlag);
		}
	}
	
	/**
	 * Set the message that describes the currently invalid value
	 * @param message message or <code>""</code> if the value is valid
	 */
	protected final void setMessage(final String message){
		this.message = message;
	}
	
	/**
	 * Create the (initially hidden) error decoration for this widget
	 * @param control control to decorate
	 * @return created decoration
	 */
	protected final ControlDecoration createDecoration(final Control control){
		ControlDecoration deco = new ControlDecoration(control,SWT.TOP|SWT.RIGHT);
		Image image = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage();
		deco.setImage(image);
		deco.setDescriptionText(Messages.abstractPropertyW0);
		// Hidden at creation; subclasses show it only when input fails validation.
		deco.hide();
		return deco;
	}
}
