package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Class implementing the {@link SelectionService} interface.
 */
public final class SelectionServiceImpl implements SelectionService {

    /**
     * One Selections object per class key, created on first request and kept for the life of this
     * service. Every caller asking for the same class therefore shares one current selection and
     * one listener list.
     */
    private final Map<Class<?>, Selections<?>> selectionsByClass = new HashMap<>();

    @Override
    public <T extends Object> Selections<T> getSelections(final Class<T> clazz) {
        // The unchecked cast holds because entries are only put below, always under the class that
        // matches their element type.
        Selections<T> selections = (Selections<T>) selectionsByClass.get(clazz);
        if (null == selections) {
            selections = new SelectionsImpl<>();
            selectionsByClass.put(clazz, selections);
        }
        return selections;
    }

    /**
     * Implements generic selection support for any type of class. In case of exception inside selection
     * listener the complete GUI does not fail, an error dialog is shown and logs are written.
     *
     * @param <T> the type of selected element
     */
    private static class SelectionsImpl<T> implements Selections<T> {

        private static final Logger LOGGER = Application.getLogger(Selections.class.getPackage().getName());
        private T currentSelection;
        private final List<SelectionListener<T>> listeners = new ArrayList<>();

        @Override
        public void setSelection(final T newSelection) {
            // Stored before notifying, so listeners that call getSelection see the new value. A copy
            // is walked, so a listener may add or remove listeners while it is notified.
            currentSelection = newSelection;
            for (SelectionListener<T> listener : new ArrayList<>(listeners)) {
                safeExecute(listener);
            }
        }

        @Override
        public T getSelection() {
            return currentSelection;
        }

        @Override
        public void addSelectionListener(final SelectionListener<T> listener) {
            listeners.add(listener);
        }

        @Override
        public void removeSelectionListener(final SelectionListener<T> listener) {
            listeners.remove(listener);
        }

        /**
         * A failing listener is caught here, so the loop in setSelection still notifies the
         * remaining listeners.
         */
        private void safeExecute(final SelectionListener<T> listener) {
            try {
                listener.selectionChanged(currentSelection);
            } catch (Exception exc) {
                final Shell shell = Display.getCurrent().getActiveShell();
                // The error dialog is skipped when there is no usable active shell, but the error
                // is still logged.
                if (shell != null && !shell.isDisposed()) {
                    MessageDialog.openError(shell, Messages.SelServiceImpl0, Messages.SelServiceImpl1 + exc.getMessage());
                }
                LOGGER.severe(Messages.SelServiceImpl2 + exc.getMessage());
                exc.printStackTrace();
            }
        }
    }
}
