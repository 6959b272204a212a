package eu.ixdavia.pnctrl.gui;

/**
 * Listener notified when the selection of objects of a given type changes.
 *
 * @param <T> the type of the selected objects
 */
public interface SelectionListener<T> {
	/**
	 * The method should be called by the selection service to notify listeners
	 *
	 * @param newSelection the new selection (may be <code>null</code>)
	 */
	void selectionChanged(T newSelection);
}
