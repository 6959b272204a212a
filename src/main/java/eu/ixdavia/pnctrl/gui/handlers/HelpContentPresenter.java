package eu.ixdavia.pnctrl.gui.handlers;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.widgets.Composite;

/**
 * Interface to implement by classes that want to receive contents from the help
 * system.
 */
public interface HelpContentPresenter {

    /** Sets a help text into the presentation area */
    void setText(final String text);

    /** Returns the presentation area for help information. */
    Composite getPresentationArea();

    /** Returns the resource manager of this presenter */
    ResourceManager getResourceManager();
}
