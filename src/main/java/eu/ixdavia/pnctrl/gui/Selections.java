package eu.ixdavia.pnctrl.gui;

/**
 * Interface for reporting selections to listeners (UI elements).
 *
 * @param <T> the type of selected element.
 */
public interface Selections<T> {

    /**
     * Sets current selection and notifies all listeners.
     *
     * @param newSelection the selected element
     */
    void setSelection(T newSelection);

    /**
     * Returns current selected element or null if nothing is selected.
     *
     * @return the previously recorded element
     */
    T getSelection();

    /**
     * Adds new listener to given type.
     *
     * @param listener the listener to add
     */
    void addSelectionListener(SelectionListener<T> listener);

    /**
     * Removes listener (so it do not receive notifications any more).
     *
     * @param listener the listener to remove
     */
    void removeSelectionListener(SelectionListener<T> listener);
}
