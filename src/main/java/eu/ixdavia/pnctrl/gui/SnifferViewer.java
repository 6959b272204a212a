/*
 * Shows missing stations in a two-column table, an icon and a station name, sorted by name.
 * SnifferTab feeds it rows through draw, and the selected row is published to the shared
 * SearchUnsuccessful selection taken from the context's SelectionService. The viewer also listens
 * to the shared DevicePresentation selection to switch between big and small icons, and stops
 * listening when its parent is disposed.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.DCPSniffHandler;
import eu.ixdavia.pnctrl.gui.handlers.DevicePresentation;
import eu.ixdavia.pnctrl.gui.handlers.HelpSystem;
import eu.ixdavia.pnctrl.gui.res.Icons;
import eu.ixdavia.pnctrl.model.SearchUnsuccessful;

import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

/**
 * The view to present devices sniffed by the network sniffer.
 */
public class SnifferViewer implements SelectionListener<DevicePresentation> {

    /**
     * Where viewer is displayed.
     */
    private final Context context;
    private TableViewer viewer;
    /**
     * Starts from the saved preference and then follows later DevicePresentation selections.
     */
    private DevicePresentation presentationMode;
    private ResourceManager manager;

    /**
     * Creates a viewer for presentation of sniffed devices list according to given presentation mode. Changes of
     * presentation mode is handled dynamically.
     *
     * @param context the context where viewer is to be shown
     */
    public SnifferViewer(final Context context) {
        this.context = context;

        // Registered in the constructor, before create, so selectionChanged has to cope with
        // viewer still being null.
        final Selections<DevicePresentation> selections = context.get(SelectionService.class).getSelections(DevicePresentation.class);
        presentationMode = DevicePresentation.getByIndex(Preferences.INSTANCE_SCOPE.get(GuiPreferences.P_PRESENTATION));
        if (null != selections) {
            selections.addSelectionListener(this);
        }
    }

    /**
     * Creates the viewer of missing stations.
     *
     * @param parent the parent container.
     */
    public void create(final Composite parent) {
        /* Create composite for table viewer */
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        final TableColumnLayout layout = new TableColumnLayout();
        composite.setLayout(layout);

        // Images created through manager are released when composite is disposed.
        manager = new LocalResourceManager(JFaceResources.getResources(), composite);

        /* Creating viewer columns */
        viewer = new TableViewer(composite, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        final Table table = viewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        table.setHeaderVisible(false);
        table.setLinesVisible(false);

        viewer.setContentProvider(new ArrayContentProvider());

        // Stops listening to presentation changes once the parent is gone, so the service no
        // longer calls back into a dead viewer.
        parent.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent event) {
                final Selections<DevicePresentation> selections = SnifferViewer.this.context.get(SelectionService.class).getSelections(DevicePresentation.class);
                if (null != selections) {
                    selections.removeSelectionListener(SnifferViewer.this);
                }
            }
        });

        /* Add images. */
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        // The icon column width is chosen once here, 37 pixels for big icons and 29 otherwise;
        // later presentation changes swap the images but keep this width.
        layout.setColumnData(column.getColumn(), new ColumnPixelData(presentationMode == DevicePresentation.BIG_ICONS ? 37 : 29));
        column.setLabelProvider(new LabelProvider(manager));
        column = new TableViewerColumn(viewer, SWT.NONE);
        // The name column takes the remaining width, with weight 40, a 50-pixel minimum, and
        // resizing allowed.
        layout.setColumnData(column.getColumn(), new ColumnWeightData(40, 50, true));
        column.setLabelProvider(new LabelProvider(manager));

        /* Attach comparator */
        viewer.setComparator(new MyComparator());

        final Selections<SearchUnsuccessful> searchesSelection = context.get(SelectionService.class).getSelections(SearchUnsuccessful.class);
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // A null selection clears the shared one. Otherwise the help text is set and the
                // first selected row is published; an empty selection also publishes null, because
                // getFirstElement then returns null.
                if (event.getSelection() == null) {
                    searchesSelection.setSelection(null);
                } else {
                    HelpSystem.INSTANCE.setText(DCPSniffHandler.HELP_TEXT);
                    final SearchUnsuccessful missing = (SearchUnsuccessful) ((IStructuredSelection) event.getSelection()).getFirstElement();
                    searchesSelection.setSelection(missing);
                }
            }
        });
        // When the table goes away, listeners of the shared selection are told that nothing is
        // selected.
        table.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent event) {
                searchesSelection.setSelection(null);
            }
        });
    }

    /**
     * Sets the list of items shown by viewer.
     *
     * @param list the items list
     */
    public void draw(final List<SearchUnsuccessful> list) {
        // The list itself becomes the input, so callers hold its lock while the viewer reads it.
        viewer.setInput(list);
    }

    @Override
    public void selectionChanged(final DevicePresentation newSelection) {
        // Ignores changes before create or after disposal; refresh reruns the label providers so
        // the icons follow the new mode.
        if (viewer != null && !viewer.getControl().isDisposed()) {
            presentationMode = newSelection;
            viewer.refresh();
        }
    }

    /**
     * The label provider for the list.
     */
    private class LabelProvider extends StyledCellLabelProvider {

        public static final int ICON_COLUMN = 0;
        public static final int NAME_COLUMN = 1;
        private final ResourceManager resources;

        public LabelProvider(final ResourceManager manager) {
            resources = manager;
        }

        /**
         * Column 0 gets the missing-station icon sized by presentationMode, column 1 gets the
         * station name; super.update then applies the cell's styling.
         */
        @Override
        public void update(final ViewerCell cell) {
            switch (cell.getColumnIndex()) {

                case ICON_COLUMN:
                    final ImageDescriptor imageDescriptor = (DevicePresentation.BIG_ICONS == presentationMode) ? Icons.MISSING32.getIm() : Icons.MISSING24.getIm();
                    cell.setImage(resources.createImage(imageDescriptor));
                    break;
                case NAME_COLUMN:
                    final SearchUnsuccessful missing = (SearchUnsuccessful) cell.getElement();
                    cell.setText(missing.getStationName());
                    break;
            }
            super.update(cell);
        }
    }

    /**
     * Orders rows by station name with String.compareTo, so sorting is case-sensitive; a null
     * element falls back to the default ViewerComparator ordering.
     */
    private static class MyComparator extends ViewerComparator {

        @Override
        public int compare(final Viewer viewer, final Object e1, final Object e2) {
            if (null == e1 || null == e2) {
                return super.compare(viewer, e1, e2);
            }

            final SearchUnsuccessful missing1 = (SearchUnsuccessful) e1;
            final SearchUnsuccessful missing2 = (SearchUnsuccessful) e2;
            return missing1.getStationName().compareTo(missing2.getStationName());
        }
    }

    /**
     * Deselects all selected devices.
     */
    public void deselect() {
        // Clearing means unmarking the table's rows and publishing a null selection to every
        // listener of the shared selection.
        viewer.getTable().deselectAll();
        Selections<SearchUnsuccessful> searchesSelection = context.get(SelectionService.class).getSelections(SearchUnsuccessful.class);
        searchesSelection.setSelection(null);
    }
}
