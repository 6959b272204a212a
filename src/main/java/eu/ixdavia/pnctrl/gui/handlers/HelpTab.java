/*
 * Shows help inside a tab of a CTabFolder, in an area that scrolls vertically. create must run
 * before any other instance method, because it sets every field; it also registers the tab with
 * HelpSystem and records it in a static field. The static isShown and bringToTop act on that
 * recorded tab, and both do nothing useful until a tab exists. The scroll range is recomputed on
 * each resize and after each setText, from the area's preferred height at the current client
 * width, so wrapped text scrolls down instead of sideways.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.res.Icons;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Help tab class implementing the help presentation for the user interface.
 */
public final class HelpTab implements HelpContentPresenter {

    /**
     * The tab created most recently; null until create runs, which makes isShown false and
     * bringToTop a no-op.
     */
    private static HelpTab tabInstance;
    private CTabFolder parent;
    private CTabItem item;
    private Composite area;
    private ResourceManager manager;


    /** Returns whether the help tab is showing */
    public static boolean isShown() {
        return tabInstance != null && tabInstance.isShowing();
    }

    /** Brings the help tab to the top */
    public static void bringToTop() {
        if (tabInstance != null) {
            tabInstance.show();
        }
    }

    /** Creates the help tab */
    public void create(final CTabFolder parent) {
        this.parent = parent;
        this.item = new CTabItem(parent, SWT.NONE);
        this.item.setText(Messages.HelpTab_0);
        // Owned by the folder, so the tab icon and any images HelpSystem.setHelpFor creates
        // through getResourceManager are released when the folder is disposed.
        this.manager = new LocalResourceManager(JFaceResources.getResources(), parent);
        this.item.setImage(this.manager.createImage(Icons.HELP16.getIm()));

        // Only V_SCROLL: width is never scrolled, since the minimum width always equals the client
        // width.
        final ScrolledComposite scrolled = new ScrolledComposite(this.parent, SWT.V_SCROLL);
        scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));
        scrolled.setLayout(new FillLayout());

        area = new Composite(scrolled, SWT.NONE);
        scrolled.setContent(area);
        scrolled.setExpandHorizontal(true);
        // Expanding both ways stretches the area to fill the client area; the min size set below
        // decides when the vertical bar appears.
        scrolled.setExpandVertical(true);
        scrolled.addControlListener(new ControlAdapter(){
            @Override
            public void controlResized(final ControlEvent e) {
                final Rectangle rectangle = scrolled.getClientArea();
                // Height is computed at the client width with SWT.DEFAULT, so a 300-pixel-wide
                // client gets the height the wrapped labels need at 300 pixels; if that exceeds
                // the client height the bar shows.
                scrolled.setMinSize(area.computeSize(rectangle.width, SWT.DEFAULT));
            }
        });

        this.item.setControl(scrolled);
        this.area.setLayout(new GridLayout());
        // Initial help text is placed before registration, so the tab is never empty once visible.
        setText(Messages.HelpWindow_1);
        HelpSystem.INSTANCE.setHelpContentPresenter(this);
        // Recorded last, so the static methods only ever see a fully built tab.
        tabInstance = this;
    }

    /** Shows the tab */
    public void show() {
        this.parent.setSelection(this.item);
    }

    /** Returns whether the tab is the selected one */
    public boolean isShowing() {
        // A null parent means create never ran; a disposed item means the tab was closed.
        return this.parent != null && !this.item.isDisposed() && this.parent.getSelection() == this.item;
    }

    // From HelpContentPresenter

    @Override
    public void setText(final String text) {
        // After the area is disposed, help text is dropped rather than failing.
        if (area.isDisposed()) {
            return;
        }
        clear();
        final Label widget = new Label(area, SWT.WRAP);
        widget.setBackground(this.parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        widget.setLayoutData(new GridData(GridData.FILL_BOTH));
        widget.setText(text);
        area.layout();
        // The cast relies on create having put the area directly inside the ScrolledComposite.
        final ScrolledComposite scrolled = (ScrolledComposite) area.getParent();
        final Rectangle rectangle = scrolled.getClientArea();
        scrolled.setMinSize(area.computeSize(rectangle.width, SWT.DEFAULT));

    }

    @Override
    public Composite getPresentationArea() {
        if (!area.isDisposed()) {
            // Callers receive an empty area and must lay it out and size the scroll range
            // themselves, as HelpSystem.setHelpFor does.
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
