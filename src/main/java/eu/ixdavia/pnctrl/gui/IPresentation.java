package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.gui.handlers.DeviceSortingType;
import eu.ixdavia.pnctrl.model.Device;

import java.util.Collection;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Common interface for different device presentations.
 *
 * 
 */
public interface IPresentation  {

    /**
     * Sets the new input for this layout.
     * This will reset the layout with the new input.
     *
     * @param source The source device list to display.
     */
    void resetInput(final Collection<Device> source);

    /**
     * Draws the contents using the selected parameters.
     *
     * @param parent Parent composite.
     * @param manager Resource manager (to dispose resources at a later point).
     */
    void draw(final Composite parent,final ResourceManager manager);


    /**
     * Sets the new sorting for the devices.
     *
     * @param type The new sorting method. Can be <tt>null</tt>, for no sorting.
     */
    void setSorting(final DeviceSortingType type);

    /**
     * Deselects a selected device (if it is in fact selected).
     * You can choose to ignore this.
     */
    void deselect();
}
