package eu.ixdavia.pnctrl.gui.handlers;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Helper class to quickly manage help and error message feedback.
 */
public final class HelpBox {

    /**
     * Shared by every HelpBox instance and created once, when the class is loaded.
     */
    private static final Image INFO = ImageDescriptor.createFromURL(HelpBox.class.getResource("infoIcon16.png")).createImage(); //$NON-NLS-1$
    private static final Image ERROR = ImageDescriptor.createFromURL(HelpBox.class.getResource("fail16.png")).createImage(); //$NON-NLS-1$

    private Label icon;
    private Label text;
    private String infoText;
    /**
     * While true, setMessage only stores its text and the error stays on screen.
     */
    private boolean error = false;

    /** Creates the help box */
    public Composite create(final Composite parent) {
        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        final GridData helpData = new GridData(GridData.FILL_HORIZONTAL);
        // Spans two columns of the parent grid; the height hint reserves room for wrapped text.
        helpData.horizontalSpan = 2;
        helpData.heightHint = 50;
        panel.setLayoutData(helpData);
        panel.setLayout(new GridLayout(2, false));

        icon = new Label(panel, SWT.NONE);
        icon.setImage(INFO);
        icon.setBackground(panel.getBackground());
        // The wrapping label fills the space beside the icon, so long messages break into lines.
        text = new Label(panel, SWT.WRAP);
        text.setLayoutData(new GridData(GridData.FILL_BOTH));
        text.setBackground(panel.getBackground());
        return panel;
    }


    /**
     * Shows an error message. The error message will be automatically replaced
     * by the regular info message after clearing the error message.
     *
     * @param text
     *            The error message, <code>null</code> to remove a previous
     *            error message
     */
    public void setErrorMessage(final String text) {
        if (text == null) {
            icon.setImage(INFO);
            // Restores the last text given to setMessage, so setMessage must have been called
            // before an error is cleared.
            this.text.setText(infoText);
            error = false;
        } else {
            icon.setImage(ERROR);
            this.text.setText(text);
            error = true;
        }
    }

    /**
     * Sets the information text of the help box, unless an error message is
     * shown at the time.
     *
     * @param text
     *            The info message.
     */
    public void setMessage(final String text) {
        // Stored even while an error is shown, so clearing the error brings back the latest info
        // text.
        infoText = text;
        if (!error) {
            this.text.setText(text);
        }
    }
}
