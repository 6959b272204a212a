package eu.ixdavia.pnctrl.gui;

/**
 * The Selection service reports a selection of objects.
 */
public interface SelectionService {
	/**
	 * returns a Selection instance of the appropriate type. Returns existing
	 * instances
	 *
	 * @param selectionClass
	 *            the selection class
	 * @return the {@link Selections} instance
	 */
	<T> Selections<T> getSelections(Class<T> selectionClass);
}
