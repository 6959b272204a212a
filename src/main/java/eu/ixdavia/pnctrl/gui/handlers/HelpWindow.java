/*
 * Shows help in a separate resizable shell: a header with a logo and title sits above a content
 * area. open builds the shell and registers it with HelpSystem, replacing any presenter registered
 * before. setText and getPresentationArea read the area, which stays null until open runs, so open
 * must be called first. isClosed is true before open and again once the shell is disposed.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.res.Icons;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Window class implementing the help window. The help window is also
 * considered as a help content presentation area.
 */
public final class HelpWindow implements HelpContentPresenter {

    /**
     * Fixed at construction; open creates a new top-level shell on this display each time it runs.
     */
    private final Display display;
    private Shell shell;
    private ResourceManager manager;
    private Composite area;

    /** Creates a HelpWindow presented as a child of the parent display */
    public HelpWindow(final Display display) {
        this.display = display;
    }

    /** Opens the help window */
    public void open() {
        // DIALOG_TRIM gives the title bar and close button; RESIZE lets the user resize the
        // window.
        shell = new Shell(display, SWT.DIALOG_TRIM | SWT.RESIZE);
        shell.setLayout(new FillLayout());
        final Composite composite = new Composite(shell, SWT.NONE);
        // Owned by the composite, so the logo, the header font and images from HelpSystem are
        // released when the window closes.
        manager = new LocalResourceManager(JFaceResources.getResources(), composite);
        composite.setLayout(new GridLayout());

        createHeader(composite);
        area = new Composite(composite, SWT.NONE);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));
        area.setLayout(new GridLayout());

        shell.setText(Messages.HelpWindow_0);
        // Fixed starting size in pixels; the content is not measured first.
        shell.setSize(420, 400);
        // The text is set before the shell opens, so the first paint already shows it.
        setText(Messages.HelpWindow_1);
        shell.open();
        // Closing the window leaves it registered; its disposed area then makes setText a no-op
        // until another presenter registers.
        HelpSystem.INSTANCE.setHelpContentPresenter(this);
    }

    public boolean isClosed() {
        // Null covers the state before open.
        return shell == null || shell.isDisposed();
    }


    /** Creates the window header. */
    private void createHeader(final Composite parent) {
        final Composite header = new Composite(parent, SWT.NONE);
        header.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        header.setLayout(new GridLayout(2, false));
        header.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));

        // Two-column header: logo on the left, title on the right, both on the header's white
        // background.
        final Image image = manager.createImage(Icons.LOGO50.getIm());
        Label label = new Label(header, SWT.NONE);
        label.setImage(image);
        label.setBackground(header.getBackground());
        label = new Label(header, SWT.NONE);
        label.setFont(manager.createFont(FontDescriptor.createFrom("Verdana", 12, SWT.NONE))); //$NON-NLS-1$
        label.setText(Messages.HelpWindow_4);
        label.setBackground(header.getBackground());
    }

    // From HelpContentPresenter

    @Override
    public void setText(final String text) {
        if (area.isDisposed()) {
            return;
        }
        clear();
        final Label widget = new Label(area, SWT.WRAP);
        widget.setBackground(this.display.getSystemColor(SWT.COLOR_WHITE));
        widget.setLayoutData(new GridData(GridData.FILL_BOTH));
        widget.setText(text);
        // New children need an explicit layout; unlike HelpTab there is no scroll range to update.
        area.layout();
    }

    @Override
    public Composite getPresentationArea() {
        if (!area.isDisposed()) {
            // Returns an emptied area, so HelpSystem's legend replaces the current text.
            clear();
            return area;
        }
        return null;
    }

    @Override
    public ResourceManager getResourceManager() {
        return manager;
    }

    private void clear() {
        for (final Control control : area.getChildren()) {
            control.dispose();
        }
    }
}
