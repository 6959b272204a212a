package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.app.IPreferences;
import eu.ixdavia.pnctrl.app.PKey;

/**
 * Abstract base class for all {@link PreferenceWidget}s
 * @param <T> Type of value this widget manages
 */
public abstract class AbstractPreferenceWidget<T> implements PreferenceWidget{

	/** Default width of the widget if applicable */
	protected static final int DEFAULT_WIDGET_WIDTH = 100;
	
	/** Key that this widget manages */	
	private final PKey<T> key;
	
	/**
	 * Create a new widget for a preference key
	 * @param key preference key that this widget is for
	 */
	public AbstractPreferenceWidget(PKey<T> key){
		this.key = key;
	}
	
	
	@Override
	public void toDefault() {
		// The key's default goes through setValue, so it must not be null, as setValue requires.
		setValue(key.getDefault());
	}

	@Override
	public boolean commit(IPreferences prefs) {
		// Always reports success; this base class never refuses to store a value.
		prefs.set(key, getValue());
		return true;
	}
	
	@Override
	public void setup(IPreferences prefs){
		// Loads the stored value into the control; it must be non-null under the setValue rule.
		setValue(prefs.get(key));
	}

	/**
	 * Set a new value for this widget
	 * @param value new value to set, <b>CANNOT</b> be <code>null</code>!
	 */
	protected abstract void setValue(T value);

	/**
	 * Get the currently configured value.
	 * @return currently configured value
	 */
	protected abstract T getValue();

	/**
	 * Listener interface for value changes
	 * @param <T> type of value
	 */
	public interface ChangeListener<T>{
		/**
		 * Handle property value change
		 * @param value new value or <code>null</code> if the value could not be determined
		 */
		void onChange(T value);
	}
}
