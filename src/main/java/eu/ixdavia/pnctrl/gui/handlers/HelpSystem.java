/*
 * Forwards help output to whichever HelpContentPresenter registered last. HelpTab.create and
 * HelpWindow.open each register themselves, so the most recent of the two receives all help. While
 * no presenter is set, setText does nothing and both getters return null. setHelpFor asks the
 * presenter for its area and fills it with a two-column legend: an intro text across both columns,
 * then rows pairing an icon with wrapping text. Both presenters shown clear their area inside
 * getPresentationArea, so each call replaces the help shown before.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.res.Icons;
import eu.ixdavia.pnctrl.model.Device;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Centralized help system for the user interface.
 */
public final class HelpSystem implements HelpContentPresenter {

    /**
     * Eager singleton; the private constructor makes this the only instance, and it starts with no
     * presenter.
     */
    public static final HelpSystem INSTANCE = new HelpSystem();

    /**
     * Null until a presenter registers; a later registration replaces the earlier one, nothing is
     * stacked.
     */
    private HelpContentPresenter presenter;

    /** Hidden constructor */
    private HelpSystem() {
        // empty
    }

    /** Sets a content presenter where the help should be presented */
    public void setHelpContentPresenter(final HelpContentPresenter presenter) {
        // The last call wins, and passing null turns every forwarded call back into a no-op.
        this.presenter = presenter;
    }

    /**
     * Delegates only when a presenter is set; otherwise the text is dropped silently.
     */
    @Override
    public void setText(final String text) {
        if (presenter != null) {
            presenter.setText(text);
        }
    }

    /** Returns the presentation area for help information. */
    @Override
    public Composite getPresentationArea() {
        // Passing through means the presenter's side effects apply too; HelpTab and HelpWindow
        // dispose every child of their area here.
        if (presenter != null) {
            return presenter.getPresentationArea();
        }
        return null;
    }

    /** Returns the resource manager of the current presenter. */
    @Override
    public ResourceManager getResourceManager() {
        // HelpTab and HelpWindow return a LocalResourceManager tied to one of their own widgets.
        if (presenter != null) {
            return presenter.getResourceManager();
        }
        return null;
    }

    /** Presents the help information explaining the device icons */
    public void setHelpFor(final Device device) {
        // Without a presenter there is no area to build into, so nothing happens.
        if (presenter == null) {
            return;
        }
        // For HelpTab and HelpWindow this call already disposes all old children, so the legend
        // replaces any text shown before; it is null once their area is disposed.
        final Composite parent = presenter.getPresentationArea();
        if (parent == null || parent.isDisposed()) {
            return;
        }
        // Labels get the same white as the area so the legend reads as one surface.
        final Color color = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);

        // Two columns with unequal widths: column one holds the icons at their natural size,
        // column two takes the wrapping text.
        final Composite area = new Composite(parent, SWT.NONE);
        area.setBackground(color);
        area.setLayoutData(new GridData(GridData.FILL_BOTH));
        area.setLayout(new GridLayout(2, false));

        Label label = new Label(area, SWT.WRAP);
        GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
        // Spanning both columns keeps the intro on its own row, so the icon and text pairs below
        // start in column one.
        gdata.horizontalSpan = 2;
        label.setLayoutData(gdata);
        label.setText(Messages.HelpSystem_0 +Messages.HelpSystem_1 +
                Messages.HelpSystem_2 +
                Messages.HelpSystem_3);
        label.setBackground(color);

        label = new Label(area, SWT.NONE);
        // Images come from the presenter's resource manager, so they are released when that
        // manager's owner widget is disposed rather than with this label.
        label.setImage(presenter.getResourceManager().createImage(Icons.CONTROLLER24.getIm()));
        label.setBackground(color);

        label = new Label(area, SWT.WRAP);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        // No span here, so the text lands in column two beside the icon added just before it.
        label.setLayoutData(gdata);
        label.setText(Messages.HelpSystem_5);
        label.setBackground(color);

        label = new Label(area, SWT.NONE);
        label.setImage(presenter.getResourceManager().createImage(Icons.DEVICE24.getIm()));
        label.setBackground(color);

        label = new Label(area, SWT.WRAP);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gdata);
        label.setText(Messages.HelpSystem_7);
        label.setBackground(color);

        label = new Label(area, SWT.NONE);
        label.setImage(presenter.getResourceManager().createImage(Icons.MULTIDEVICE24.getIm()));
        label.setBackground(color);

        label = new Label(area, SWT.WRAP);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gdata);
        label.setText(Messages.HelpSystem_9);
        label.setBackground(color);

        label = new Label(area, SWT.NONE);
        label.setImage(presenter.getResourceManager().createImage(Icons.SUPERVISOR24.getIm()));
        label.setBackground(color);

        label = new Label(area, SWT.WRAP);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gdata);
        label.setText(Messages.HelpSystem_11);
        label.setBackground(color);

        label = new Label(area, SWT.NONE);
        label.setImage(presenter.getResourceManager().createImage(Icons.NOROLE24.getIm()));
        label.setBackground(color);

        label = new Label(area, SWT.WRAP);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gdata);
        label.setText(Messages.HelpSystem_13);
        label.setBackground(color);

        label = new Label(area, SWT.NONE);
        label.setImage(presenter.getResourceManager().createImage(Icons.CONFLICT24.getIm()));
        label.setBackground(color);

        label = new Label(area, SWT.WRAP);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gdata);
        label.setText(Messages.HelpSystem_15);
        label.setBackground(color);

        label = new Label(area, SWT.NONE);
        label.setImage(presenter.getResourceManager().createImage(Icons.IP24.getIm()));
        label.setBackground(color);

        label = new Label(area, SWT.WRAP);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        label.setLayoutData(gdata);
        label.setText(Messages.HelpSystem_4);
        label.setBackground(color);

        // Lays out the new children before measuring, then sets the scroll range to the content
        // wrapped at the visible width; only HelpTab's area sits inside a ScrolledComposite.
        parent.layout();
        final Composite scrolled = parent.getParent();
        // In HelpWindow the area's parent is a plain Composite, so this branch is skipped and the
        // window's GridLayout sizes the area.
        if (scrolled instanceof ScrolledComposite) {
            ((ScrolledComposite) scrolled).setMinSize(parent.computeSize(scrolled.getClientArea().width, SWT.DEFAULT));
        }
    }
}
