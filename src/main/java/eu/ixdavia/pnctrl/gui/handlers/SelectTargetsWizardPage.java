package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.mapping.VendorIDMapping;
import eu.ixdavia.pnctrl.gui.res.Icons;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Address.AddressType;
import eu.ixdavia.pnctrl.model.BatchRequest;
import eu.ixdavia.pnctrl.model.BatchRequest.Request;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Device.DeviceRole;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.DeviceProtocol;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.IPParameters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * First page of the batch wizard. Its table input is the wizard's own entries list, which is
 * edited in place. The page counts as complete only while that list holds at least one request.
 */
public final class SelectTargetsWizardPage extends WizardPage {
    private static final int LAYOUT_COLS = 2;
    private TableViewer viewer;
    private final Context context;

    protected SelectTargetsWizardPage(Context context) {
        super(Messages.selectTargetsWP0);
        this.context = context;
    }

    public void createControl(Composite parent) {
        // The page starts incomplete; adding an entry through add(Request) marks it complete.
        setPageComplete(false);
        setTitle(Messages.selectTargetsWP1);
        setMessage(Messages.selectTargetsWP2);
        final Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(LAYOUT_COLS, false));
        // Numbers the steps shown to the user. The canvas step appears only when the canvas has
        // devices, so the file step is numbered 1 or 2.
        int i = 1;
        newLinkLine(composite, Messages.selectTargetsWP3);
        if (context.has(CanvasContents.class) && !context.get(CanvasContents.class).isEmpty()) {
            Link link = newLinkLine(composite, "<a>" + (i++) + Messages.selectTargetsWP5);
            link.addSelectionListener(new SelectionAdapter() {

                @Override public void widgetSelected(SelectionEvent evt) {
                    addFromCanvas();
                }

            });
        }
        Link link = newLinkLine(composite, "<a>" + (i++) + Messages.selectTargetsWP7);
        link.addSelectionListener(new SelectionAdapter() {

            @Override public void widgetSelected(SelectionEvent evt) {
                addFromFile();
            }

        });
        // This step is plain text rather than a link; its input is the address field created next.
        link = newLinkLine(composite, "" + (i++) + Messages.selectTargetsWP9);
        createAddressText(composite);

        createList(composite);
        setControl(composite);

        // Entries from a batch already in the context are added last, because add() needs the
        // table input that createList sets.
        if (context.has(BatchRequest.class))
            addFromBatch(context.get(BatchRequest.class));
    }

    @Override
    public IWizardPage getNextPage() {
        // Runs on every request for the next page, so page two is prepared from the list as it
        // stands now.
        BatchRequestWizard wiz = (BatchRequestWizard)getWizard();
        wiz.preparePageTwo();
        return super.getNextPage();
    }

    private Link newLinkLine(Composite parent, String text) {
        final Link link = new Link(parent, SWT.WRAP);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.horizontalSpan = LAYOUT_COLS;
        link.setLayoutData(data);
        link.setText(text);
        return link;
    }

    private void addFromCanvas() {
        setErrorMessage(null);
        CanvasContents contents = context.get(CanvasContents.class);
        if (contents == null || contents.isEmpty())
            return;
        for (Device device : contents) {
            // ARP devices are never added, and a device whose MAC is already listed is skipped.
            if (DeviceProtocol.ARP.equals(device.get(Device.PROTOCOL)))
                continue;
            if (listContains(device.getAddress()))
                continue;
            add(device);
        }
    }

    private void addFromFile() {
        setErrorMessage(null);
        FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
        dialog.setFilterExtensions(new String[]{"*.xml"});
        dialog.setFilterNames(new String[]{"Request file"});
        final String path = dialog.open();
        if (path == null)
            return;
        BatchRequest batch = new BatchRequest(LoadBatchHandler.PARSER);
        // A load count of zero or less shows an error and adds nothing.
        if (batch.load(path) > 0) {
            for (Request request : batch) {
                if (listContains(request.getTarget()))
                    continue;
                add(request);
            }
        } else
            setErrorMessage(Messages.selectTargetsWP16);
    }

    private void addFromBatch(final BatchRequest batch) {
        for (Request request : batch) {
            if (listContains(request.getTarget()))
                continue;
            add(request);
        }
    }

    private void addFromText(final String text) {
        // Expects six colon-separated hex groups, e.g. "00:1b:2c:3d:4e:ff". Each group is cast to
        // a byte, so "ff" is stored as -1; a group outside one byte, such as "1ff", is refused. Any
        // other group count gives the error below.
        String[] segments = text.split(":");
        if (segments.length == 6) {
            byte[] bytes = new byte[6];
            boolean isOk = true;
            for (int i = 0; i < segments.length; i++) {
                try {
                    final int value = Integer.parseInt(segments[i], 16);
                    if (value < 0 || value > 0xFF)
                        isOk = false;
                    bytes[i] = (byte)value;
                } catch (NumberFormatException exc) {
                    // The loop keeps going after a bad group, but then no address is added.
                    isOk = false;
                }
            }
            if (isOk) {
                setErrorMessage(null);
                Address address = new Address(AddressType.MAC, bytes);
                if (listContains(address))
                    return;
                add(address);
                return;
            }
        }
        setErrorMessage(Messages.selectTargetsWP18+Messages.selectTargetsWP19);
    }

    private Text createAddressText(Composite parent) {
        final Text text = new Text(parent, SWT.NONE);
        text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Button button = new Button(parent, SWT.PUSH);
        button.setText(Messages.selectTargetsWP20);
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                // One listener serves both the button click and Enter in the text field. The &&
                // binds before ||.
                if (event.type == SWT.Selection || event.type == SWT.KeyDown && event.keyCode == SWT.CR) {
                    addFromText(text.getText());
                }
            }
        };
        text.addListener(SWT.KeyDown, listener);
        button.addListener(SWT.Selection, listener);
        return text;
    }

    private void createList(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.horizontalSpan = 2;
        gridData.verticalSpan = 2;
        composite.setLayoutData(gridData);
        TableColumnLayout layout = new TableColumnLayout();
        composite.setLayout(layout);
        viewer = new TableViewer(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.FULL_SELECTION);
        Table table = viewer.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        table.setHeaderVisible(false);
        table.setLinesVisible(false);
        viewer.setContentProvider(new ArrayContentProvider());
        // The manager is tied to parent, so the fonts and images it creates are released when
        // parent is disposed.
        ResourceManager manager = new LocalResourceManager(JFaceResources.getResources(), parent);
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        // The first column holds the 24-pixel role icon at a fixed 29 px. The second column takes
        // the remaining width, with weight 80 and a minimum of 50 px.
        layout.setColumnData(column.getColumn(), new ColumnPixelData(29));
        column.setLabelProvider(new DeviceLabelProvider(0, manager));
        column = new TableViewerColumn(viewer, SWT.NONE);
        // druga kolona
        layout.setColumnData(column.getColumn(), new ColumnWeightData(80, 50, false));
        column.setLabelProvider(new DeviceLabelProvider(1, manager));
        // The input is the wizard's entries list itself. Every add and remove below changes that
        // list and then refreshes the table.
        viewer.setInput(((BatchRequestWizard)getWizard()).getEntries());
        Composite bottomPanel = new Composite(parent, SWT.NONE);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        bottomPanel.setLayoutData(gridData);
        bottomPanel.setLayout(new RowLayout());
        Button button = new Button(bottomPanel, SWT.PUSH | SWT.WRAP);
        button.setText(Messages.selectTargetsWP21);
        Listener listener = new Listener() {
            @Override
            public void handleEvent(Event event) {
                if (event.type == SWT.Selection || event.type == SWT.KeyDown && event.keyCode == SWT.DEL) {
                    deleteSelected();
                }
            }
        };
        button.addListener(SWT.Selection, listener);
        table.addListener(SWT.KeyDown, listener);

        button = new Button(bottomPanel, SWT.PUSH);
        button.setText(Messages.SelectTargetsWizardPage_0);
        button.addSelectionListener(new SelectionAdapter() {
            @Override public void widgetSelected(SelectionEvent evt) {
                deleteIOCS();
            }
        });
    }

    private void deleteSelected() {
        IStructuredSelection selection = (IStructuredSelection)viewer.getSelection();
        if (selection == null || selection.isEmpty())
            return;
        // The page is marked incomplete first and becomes complete again only if entries remain.
        setPageComplete(false);
        List<?> requests = (List<?>)viewer.getInput();
        for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();)
            requests.remove(iterator.next());
        viewer.refresh();
        if (!requests.isEmpty())
            setPageComplete(true);
    }

    /**
     * Removes every request whose filter role includes CONTROLLER or SUPERVISOR. Requests with no
     * filter or no role are kept.
     */
    private void deleteIOCS() {
        final List<Request> requests = (List<Request>)viewer.getInput();
        final List<Request> toRemove = new ArrayList<>();
        for (Request request : requests) {
            final Filter filter = request.getRequest();
            if (filter == null)
                continue;
            final EnumSet<DeviceRole> role = filter.get(Device.DEVICEROLE);
            if (role == null)
                continue;
            if (role.contains(DeviceRole.CONTROLLER) || role.contains(DeviceRole.SUPERVISOR))
                toRemove.add(request);
        }
        requests.removeAll(toRemove);
        viewer.refresh();
        if (requests.isEmpty())
            setPageComplete(false);
        else
            setPageComplete(true);
    }

    /**
     * Builds a filter from the device's station name, IP parameters, role and ID, each copied into
     * new objects. Arrays.copyOf forces four bytes for IPv4 and six for the MAC, cutting longer
     * arrays and zero-padding shorter ones.
     */
    private Address add(Device device) {
        Filter filter = new Filter();
        if (device.has(Device.STATIONNAME))
            filter.set(Device.STATIONNAME, device.getStationName());
        if (device.has(Device.IPPARAM)) {
            final IPParameters fromCanvas = device.getIPParams();
            filter.set(Device.IPPARAM,
                    new IPParameters(new Address(AddressType.IP4, Arrays.copyOf(fromCanvas.getAddress().getBytes(), 4)),
                            new Address(AddressType.IP4, Arrays.copyOf(fromCanvas.getSubnetMask().getBytes(), 4)),
                            new Address(AddressType.IP4, Arrays.copyOf(fromCanvas.getDefaultGateway().getBytes(), 4))
                            ));
        }
        if (device.has(Device.DEVICEROLE))
            filter.set(Device.DEVICEROLE, EnumSet.copyOf(device.get(Device.DEVICEROLE)));
        if (device.has(Device.DEVICEID)) {
            final DeviceID did = device.getDeviceID();
            filter.set(Device.DEVICEID, new DeviceID(did.getDeviceID(), did.getVendorID()));
        }
        Address address = new Address(AddressType.MAC, Arrays.copyOf(device.getAddress().getBytes(), 6));
        add(new Request(address, filter));
        return address;
    }

    private void add(final Request request) {
        List<Request> requests = (List<Request>)viewer.getInput();
        requests.add(request);
        if (!requests.isEmpty()) {
            setPageComplete(true);
            viewer.refresh();
        }
    }

    private void add(Address address) {
        add(new Request(address, new Filter()));
    }

    /**
     * Duplicates are detected only by equal target address; filters are not compared.
     */
    private boolean listContains(Address address) {
        for (Request request : (List<Request>)viewer.getInput()) {
            if (address.equals(request.getTarget()))
                return true;
        }
        return false;
    }

    /**
     * Column 0 shows a role icon. Column 1 shows the target address in bold, followed by the
     * station name or, failing that, the vendor.
     */
    private class DeviceLabelProvider extends StyledCellLabelProvider {
        private final boolean zeroCol;
        private final ResourceManager manager;
        private final Font PLAIN;
        private final Font BOLD;
        private final static int TRESHOLD = 30;
        private StyleRange[] ranges;
        private int rangeCount = 0;

        public DeviceLabelProvider(int column, ResourceManager manager) {
            zeroCol = column == 0;
            this.manager = manager;
            // PLAIN and BOLD are derived from the table's font and owned by the manager.
            FontDescriptor desc = FontDescriptor.createFrom(viewer.getTable().getFont());
            PLAIN = this.manager.createFont(desc);
            desc = FontDescriptor.createFrom(PLAIN);
            desc = desc.withStyle(SWT.BOLD);
            BOLD = this.manager.createFont(desc);
        }

        @Override
        public void update(ViewerCell cell) {
            if (zeroCol)
                cell.setImage(getImage(cell.getElement()));
            else
                setText(cell);
            super.update(cell);
        }

        private Image getImage(final Object element) {
            Request request = (Request)element;
            final EnumSet<Device.DeviceRole> roles = request.getRequest().get(Device.DEVICEROLE);
            ImageDescriptor idsc;
            // When several roles are set, the icon order of precedence is SUPERVISOR, CONTROLLER,
            // MULTIDEVICE, DEVICE. No known role gives the no-role icon.
            if (roles == null)
                idsc = Icons.NOROLE24.getIm();
            else if (roles.contains(Device.DeviceRole.SUPERVISOR))
                idsc = Icons.SUPERVISOR24.getIm();
            else if (roles.contains(Device.DeviceRole.CONTROLLER))
                idsc = Icons.CONTROLLER24.getIm();
            else if (roles.contains(Device.DeviceRole.MULTIDEVICE))
                idsc = Icons.MULTIDEVICE24.getIm();
            else if (roles.contains(Device.DeviceRole.DEVICE))
                idsc = Icons.DEVICE24.getIm();
            else
                idsc = Icons.NOROLE24.getIm();
            if (idsc != null)
                return manager.createImage(idsc);
            return null;
        }

        private void setText(ViewerCell cell) {
            Request request = (Request)cell.getElement();
            Filter filter = request.getRequest();
            final String name = filter.get(Device.STATIONNAME);
            final DeviceID deviceID = filter.get(Device.DEVICEID);
            final String vendor;
            if (deviceID == null)
                vendor = null;
            else if (VendorIDMapping.INSTANCE.has(deviceID.getVendorID())) {
                String vname = VendorIDMapping.INSTANCE.getString(deviceID.getVendorID());
                // Long names are cut to a total of 30 characters: the first 27 plus "...".
                if (vname.length() > TRESHOLD) vname = vname.substring(0, TRESHOLD - 3) + "...";
                vendor = vname;
            } else
                vendor = String.format("vendor ID = 0x%04X", deviceID.getVendorID());
            String station = name;
            if (station != null && station.length() > TRESHOLD) {
                cell.getControl().setToolTipText(station);
                station = station.substring(0, TRESHOLD - 3) + "...";
            }
            StringBuilder builder = new StringBuilder();
            // Fresh style ranges for each cell, so a bold range from the previous cell does not
            // carry over.
            reset();
            bold(builder, request.getTarget().toString());
            // The station name is shown in preference to the vendor; at most one of them is shown.
            if (station != null && !station.isEmpty())
                builder.append("; " + station);
            else if (vendor != null)
                builder.append("; " + vendor);
            cell.setText(builder.toString());
            if (rangeCount > 0)
                cell.setStyleRanges(ranges);
        }

        /**
         * Four range slots are made. Text bolded after the fourth is still appended, just without
         * bold.
         */
        private void reset() {
            rangeCount = 0;
            ranges = new StyleRange[]{new StyleRange(), new StyleRange(), new StyleRange(), new StyleRange()};
        }

        private void bold(StringBuilder buffer, String text) {
            if (rangeCount < ranges.length) {
                ranges[rangeCount].start = buffer.length();
                ranges[rangeCount].length = text.length();
                ranges[rangeCount].font = BOLD;
                rangeCount++;
            }
            buffer.append(text);
        }
    }
}
