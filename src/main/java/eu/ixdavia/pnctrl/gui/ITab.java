package eu.ixdavia.pnctrl.gui;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.custom.CTabFolder;

/**
 * Represents a tab in the Presentation area.
 *
 * 
 */
public interface ITab {

    /**
     * Gets a value indicating whether this tab is currently shown.
     *
     * @return <tt>True</tt> if this tab is shown; <tt>false</tt> otherwise.
     */
    boolean isShown();
    
    /**
     * Creates the tab.
     *
     * @param parent Parent composite.
     * @param manager Resource manager (for releasing resources).
     */
    void create(final CTabFolder parent,final ResourceManager manager);

    /**
     * Brings this tab to top.
     */
    void onTop();
}
