/*
 * Runs the combined device search that merges DCP identification with an ARP sweep over one or
 * more IPv4 ranges, either interactively or as a headless rescan. The interactive path goes from
 * execute through the identify dialog to either the DCP commands or doArpScan. doArpScan checks
 * the interface, may ask for a source IP and a filter, and runs runMultiSearch in a long-running
 * operation that publishes its result as an application event. selfContainedScan does the same
 * work without dialogs and returns a SearchResult directly, which MultiProtocolDeviceListRefresh
 * uses to refresh a tab. Both paths expand address pairs into single addresses through the nested
 * range classes and use sortAddresses to find the lowest and highest bound for the result
 * properties.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RecentAddresses;
import eu.ixdavia.pnctrl.arp.ArpController;
import eu.ixdavia.pnctrl.arp.ArpDevice;
import eu.ixdavia.pnctrl.arp.ArpSearchResult;
import eu.ixdavia.pnctrl.arp.IAddressRange;
import eu.ixdavia.pnctrl.arp.IArpController;
import eu.ixdavia.pnctrl.gui.mapping.AddressPropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.ValueValidListener;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceFactory;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.Progress;
import eu.ixdavia.pnctrl.model.SearchResult;
import eu.ixdavia.pnctrl.sockets.DCP;
import eu.ixdavia.pnctrl.sockets.FrameId;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.PcapIface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class MultiProtocolSearchHandler implements Handler {
    
    static { // ensure the protocol classes are loaded
        // Constructing one instance of each makes the JVM initialize those classes, so any static
        // setup in them has run by the time this handler class is initialized rather than during a
        // scan.
        new FrameId();
        new DCP();
    }
    
    @Override
    public boolean canExecute(Context context) {
        // Always enabled; a missing controller or interface problems are handled inside execute
        // and the scan methods instead.
        return true;
    }

    
    @Override
    public void execute(Context context) {
        // The help text is set on every invocation, before any check can return early.
        HelpSystem.INSTANCE.setText(HelpUtils.contextHelpForMenuItem(HelpUtils.MenuItem.SEARCH_ALL,
                Messages.MultiProtocolSearchHandler_0
                + Messages.MultiProtocolSearchHandler_1
                + Messages.MultiProtocolSearchHandler_2
                + Messages.MultiProtocolSearchHandler_3
                + Messages.MultiProtocolSearchHandler_4
                + Messages.MultiProtocolSearchHandler_5
                + Messages.MultiProtocolSearchHandler_6
                + Messages.MultiProtocolSearchHandler_7
                + Messages.MultiProtocolSearchHandler_8
                + Messages.MultiProtocolSearchHandler_9));
        // Nothing can scan without a controller, so the user is first asked to pick one; if that
        // selection still yields no controller, the handler returns without opening the identify
        // dialog.
        if(Application.INSTANCE.getDController() == null) {
            Application.INSTANCE.fire(Application.Event.STATUS, Messages.identifyAllHandler0);
            // 1. select controller from list of the available
            if (null == getController(context))  return;
        }
        IdentifyDialog dialog = new IdentifyDialog(context.get(Shell.class), context);
        // Any return but OK skips the search.
        if (Dialog.OK == dialog.open()) {
            // 2. perform search of devices
            final EnumSet<IdentifyDialog.IdentifyMethod> methods = dialog.getIdentifyMethod();
            // Without ARP, DCP alone is delegated to the IdentifyFiltered or IdentifyAll command,
            // and a set holding neither DCP nor ARP does nothing; any set containing ARP goes to
            // doArpScan, which also runs DCP when it is selected alongside.
            if (!methods.contains(IdentifyDialog.IdentifyMethod.ARP)) {
                if (methods.contains(IdentifyDialog.IdentifyMethod.DCP)) {
                    if (methods.contains(IdentifyDialog.IdentifyMethod.DCP_FILTERED)) {                        
                        Commands.INSTANCE.execute("IdentifyFiltered", context);
                    } else {                        
                        Commands.INSTANCE.execute("IdentifyAll", context);
                    }
                } //else do nothing
            } else {
                doArpScan(context, methods, dialog.getAddressPairs());
            }
        }        
    }
    
    /**
     * Runs the same DCP and ARP search as the interactive path but with no dialogs, returning null
     * when there is no controller or the interface has no IPv4 address. profinetAll takes
     * precedence over profinetFilter; with profinetAll false and a null filter no DCP search runs,
     * and a null addresses array skips ARP. The returned SearchResult keeps the filter and pairs
     * so a later refresh can repeat the same scan.
     */
    public SearchResult selfContainedScan(boolean profinetAll,
            Filter profinetFilter, final RecentAddresses.AddressPair[] addresses) {
        IDCPController ctrl = Application.INSTANCE.getDController();
        IDCPController controller;
        ArpController scanner;
        if (null == ctrl) {
            return null;
        } else {
            controller = ctrl;
        }
        Iface iface = controller.getIface();
        // ensure there is IP
        byte[] address;
        try {
            address = iface.getNetworkAddress();
            // Only a 4-byte address passes; an interface with a different address length or none
            // at all makes the scan return null instead of scanning without a usable source.
            if (address.length != Address.AddressType.IP4.getLength())
                return null;
        } catch (Iface.AddressNotAvailableException ane) {
            return null;
        }
        // Filled by doRun and then wrapped in the returned result; DCP devices are added first so
        // that ARP replies can be checked against them.
        final List<Device> devices = new ArrayList<Device>();
        scanner = new ArpController(iface);
        final CompositeAddressRange ipRanges;
        if (addresses == null) {
            ipRanges = null;
        } else {
            // Each pair becomes its own range, and the composite walks them in the given order.
            ipRanges = new CompositeAddressRange(addresses);
        }
        // launch first operation
        LongRunningOperation operation = new LongRunningOperation(Display
                .getCurrent().getActiveShell(), 200, Messages.MultiProtocolSearchHandler_13) {
            @Override
            public void doRun() {
                if (profinetAll) {
                    devices.addAll(controller.identifyAll());
                } else if (profinetFilter != null) {
                    devices.addAll(controller.identify(profinetFilter));
                }
                if (ipRanges != null) { // check arp
                    try {
                        // The ARP timeout comes from the installation-scope preference
                        // P_ARP_TIMEOUT.
                        ArpSearchResult result = scanner.scan(ipRanges, Preferences.INSTALLATION_SCOPE
                                .get(Preferences.P_ARP_TIMEOUT));
                        // The count reported here is the number of ARP replies, taken before
                        // replies that duplicate DCP devices are dropped.
                        Application.INSTANCE.fire(Application.Event.STATUS, Messages.MultiProtocolSearchHandler_17
                                + result.getDevices().size() + Messages.MultiProtocolSearchHandler_18);
                        // An ARP reply whose MAC equals the address of a device already found by
                        // DCP is skipped, so a device answering both protocols appears once with
                        // its DCP data; only new MACs become IP-only devices. The check is a
                        // linear pass over the list for each reply.
                        for (ArpDevice device : result.getDevices()) {
                            Address mac = device.getMac();
                            boolean macAlreadyFound = false;
                            for (Device profinetDevice: devices) {
                                if (mac.equals(profinetDevice.getAddress())) {
                                    macAlreadyFound = true;
                                    break;
                                }
                            }
                            if (!macAlreadyFound) { 
                                devices.add(DeviceFactory.INSTANCE.newIpDevice(
                                        device.getMac(), device.getIp()));
                            }
                        }
                    } catch (Iface.AddressNotAvailableException e) {
                        // A missing interface address during the ARP part only prints the trace;
                        // devices already found by DCP stay in the list.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void cancel() {
                // Both controllers are cancelled because doRun may be inside either the DCP or the
                // ARP phase.
                controller.cancel();
                scanner.cancel();
            }
        };
        operation.observeProgress(Messages.MultiProtocolSearchHandler_14);
        Progress.publish(Messages.MultiProtocolSearchHandler_15, new Progress(Messages.MultiProtocolSearchHandler_16));
        operation.start();
        SearchResult result = new SearchResult(devices, profinetFilter, addresses);
        if (null != addresses) { //min, max ARP and protocol
            Address[] tmpSortedAddresses = sortAddresses(addresses);
            result.set(SearchResult.Property.ARP_ADDRESS_START, tmpSortedAddresses[0].toString());
            result.set(SearchResult.Property.ARP_ADDRESS_END, 
                    tmpSortedAddresses[tmpSortedAddresses.length - 1].toString());
            // MultiProtocolDeviceListRefresh.getType reads this marker to rescan the tab as
            // DCP (all or filtered) plus ARP.
            if (profinetAll || null != profinetFilter) {
                result.set(SearchResult.Property.PROFINET, "true");
            }
        }
        return result;
    }
    
    /**
     * Interactive ARP path. It needs a pcap-backed interface and an IPv4 source address,
     * optionally asks for a DCP filter, records the ranges as recent addresses, then runs
     * runMultiSearch in a long-running operation whose results arrive as an application event. A
     * cancelled dialog or a failed check returns before anything is scanned.
     */
    private void doArpScan(Context context, EnumSet<IdentifyDialog.IdentifyMethod> methods,
            final RecentAddresses.AddressPair[] addresses) {
        Iface socket = Application.INSTANCE.getDController().getIface();
        // ARP is only run here on a PcapIface; any other interface type shows an error, logs it at
        // severe level and stops.
        if (!(socket instanceof PcapIface)) {
            MessageDialog
                    .openError(context.get(Shell.class), Messages.MultiProtocolSearchHandler_10,
                            Messages.MultiProtocolSearchHandler_11);
            Application.getLogger(getClass().getPackage().getName()).
                severe(Messages.MultiProtocolSearchHandler_12);
            return;
        }
        final PcapIface piface = (PcapIface) socket; 
        // Returns early when the interface has no IPv4 address and the user cancels the source
        // dialog.
        if (!ensureSourceIP(context, piface)) return;
        // create filter if necessary
        final Filter filter;
        // The filter dialog appears only for filtered DCP, and cancelling it abandons the whole
        // search; unfiltered runs pass a null filter, which runMultiSearch reads as identify-all.
        if (methods.contains(IdentifyDialog.IdentifyMethod.DCP_FILTERED)) {
            CreateFilterDialog dialog = new CreateFilterDialog(context
                    .get(Shell.class));
            if (dialog.open() != Dialog.OK) {
                return;
            } 
            filter = dialog.getFilter(); 
        } else {
            filter = null;
        }        
        final ArpController scanner = new ArpController(piface);
        final IDCPController dcpctrl = Application.INSTANCE.getDController();
        // Every pair is stored before the scan starts, so the ranges are remembered even if the
        // scan is cancelled or fails.
        for (RecentAddresses.AddressPair pair: addresses) {
            new RecentAddresses().push(pair.start, pair.end);
        }
        LongRunningOperation operation = new LongRunningOperation(context
                .get(Shell.class), 200, Messages.MultiProtocolSearchHandler_13) {
            @Override
            public void doRun() {
                runMultiSearch(Application.INSTANCE.getDController(), scanner, methods, addresses, filter);
            }

            @Override
            public void cancel() {
                // Cancels both controllers because the operation may be in either the DCP or the
                // ARP phase.
                dcpctrl.cancel();
                scanner.cancel();
            }
        };
        operation.observeProgress(Messages.MultiProtocolSearchHandler_14);
        Progress.publish(Messages.MultiProtocolSearchHandler_15, new Progress(Messages.MultiProtocolSearchHandler_16));
        operation.start();
    }
    
    /**
     * Runs DCP first when selected, then ARP over the ranges, merges the two lists by MAC, and
     * fires the result instead of returning it. An event is fired only from the ARP branch, so
     * with DCP alone nothing is fired. An address error during ARP prints a trace and fires
     * nothing.
     */
    private void runMultiSearch(final IDCPController dcpController, final IArpController arpController,
                  final EnumSet<IdentifyDialog.IdentifyMethod> methods, final RecentAddresses.AddressPair[] addresses,
                  final Filter dcpFilter) {
        List<Device> devices = null;
        if (methods.contains(IdentifyDialog.IdentifyMethod.DCP)) {
            List<Device> profinetDevices;
            if (null == dcpFilter) {
                profinetDevices = dcpController.identifyAll();
            } else {
                profinetDevices = dcpController.identify(dcpFilter);
            }
            // The controller's list is kept as is here; it is appended to below only when it is
            // non-empty.
            devices = profinetDevices;            
        }
        if (methods.contains(IdentifyDialog.IdentifyMethod.ARP)) {
            try {
                ArpSearchResult result = arpController.scan(new CompositeAddressRange(addresses),
                        Preferences.INSTALLATION_SCOPE
                                .get(Preferences.P_ARP_TIMEOUT));
                // A null list (DCP not selected) or an empty one is replaced by a fresh ArrayList
                // before ARP devices are appended.
                if (null == devices || devices.isEmpty()) {
                    devices = new ArrayList<Device>();
                }
                // Same MAC-based merge as in selfContainedScan: ARP replies that match a DCP
                // device address are dropped, and the others become IP-only devices.
                for (ArpDevice device : result.getDevices()) {
                    Address mac = device.getMac();
                    boolean macAlreadyFound = false;
                    for (Device profinetDevice: devices) {
                        if (mac.equals(profinetDevice.getAddress())) {
                            macAlreadyFound = true;
                            break;
                        }
                    }
                    if (!macAlreadyFound) { 
                        devices.add(DeviceFactory.INSTANCE.newIpDevice(
                                device.getMac(), device.getIp()));
                    }
                }
                // Unlike selfContainedScan, this count is the merged total of DCP and ARP devices.
                Application.INSTANCE.fire(Application.Event.STATUS, Messages.MultiProtocolSearchHandler_17
                        + devices.size() + Messages.MultiProtocolSearchHandler_18);
                // The lowest and highest of all range bounds become the ARP start and end
                // properties below.
                Address[] tmpSortedAddresses = sortAddresses(addresses);
                // An unfiltered search fires DISCOVERY_MADE and a filtered one IDENTIFY_RESULTS;
                // both mark PROFINET when DCP ran.
                if (null == dcpFilter) { //fire discovery resutls
                    SearchResult searchResult = new SearchResult(devices, null, addresses); 
                    searchResult.set(SearchResult.Property.ARP_ADDRESS_START, 
                            tmpSortedAddresses[0].toString());
                    searchResult.set(SearchResult.Property.ARP_ADDRESS_END, 
                            tmpSortedAddresses[tmpSortedAddresses.length - 1].toString());
                    if (methods.contains(IdentifyDialog.IdentifyMethod.DCP)) {
                        searchResult.set(SearchResult.Property.PROFINET, "true");
                    }
                    Application.INSTANCE.fire(Application.Event.DISCOVERY_MADE, searchResult);
                } else {
                    SearchResult searchResult = new SearchResult(devices, dcpFilter, addresses); 
                    searchResult.set(SearchResult.Property.ARP_ADDRESS_START, 
                            tmpSortedAddresses[0].toString());
                    searchResult.set(SearchResult.Property.ARP_ADDRESS_END, 
                            tmpSortedAddresses[tmpSortedAddresses.length - 1].toString());
                    if (methods.contains(IdentifyDialog.IdentifyMethod.DCP)) {
                        searchResult.set(SearchResult.Property.PROFINET, "true");
                    }
                    Application.INSTANCE.fire(Application.Event.IDENTIFY_RESULTS, searchResult);
                }                
            } catch (Iface.AddressNotAvailableException e) {
                e.printStackTrace();
            }
        }
    }    

    /**
     * Collects every start and end into one array of length 2n and sorts it, so index 0 holds the
     * lowest bound and the last index the highest.
     */
    private Address[] sortAddresses(RecentAddresses.AddressPair[] addresses) {
        Address[] adds = new Address[2*addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            adds[2*i] = addresses[i].start;
            adds[2*i + 1] = addresses[i].end;
        }
        Arrays.sort(adds, new Comparator<Address>() {

            @Override
            public int compare(Address arg0, Address arg1) {
                byte[] firstBytes = arg0.getBytes();
                byte[] secondBytes = arg1.getBytes();
                for (int i = 0; i < arg0.getType().getLength(); i++) {
                    int diff = (firstBytes[i] & 0xFF) - (secondBytes[i] & 0xFF);
                    if (diff != 0) {
                        return diff;
                    }
                }
                return 0;
            }
        });
        return adds;
    }

    /**
     * Returns true at once when the interface already has a 4-byte address. Otherwise, whether the
     * address has another length or is unavailable, it explains the problem and asks for a source
     * IPv4 address. On OK it overrides the interface's network address with that value; on cancel
     * it returns false.
     */
    private boolean ensureSourceIP(Context context, PcapIface iface) {
        byte[] address;
        try {
            address = iface.getNetworkAddress();
            if (address.length == Address.AddressType.IP4.getLength())
                return true;
        } catch (Iface.AddressNotAvailableException e) {            
        }
        MessageDialog.openInformation(context.get(Shell.class),
                Messages.MultiProtocolSearchHandler_19,
                Messages.MultiProtocolSearchHandler_20
                + Messages.MultiProtocolSearchHandler_21
                + Messages.MultiProtocolSearchHandler_22
                + Messages.MultiProtocolSearchHandler_23);
        SourceDialog dialog = new SourceDialog(context.get(Shell.class));
        if (Dialog.OK == dialog.open()) {
            iface.overrideNetAddress(dialog
                    .getAddress().getBytes());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Runs the SelectDevice command when it can run and returns whatever controller the
     * application holds afterwards, which may still be null; when the command cannot run, it
     * returns null without asking.
     */
    private IDCPController getController(Context context) {
        if (Commands.INSTANCE.canExecute("SelectDevice", context)) {
            Commands.INSTANCE.execute("SelectDevice", context);
            return Application.INSTANCE.getDController();
        }
        return null;
    }
    
    /**
     * Represents a range of IP addresses.
     */
    private static class AddressRange implements IAddressRange, Iterator<Address> {
        /**
         * The range is both the collection and its own cursor: iter is the next address as an
         * unsigned number and endIter the last one, inclusive. limits is kept so that iterator()
         * can start a fresh pass.
         */
        private final RecentAddresses.AddressPair limits;
        private long iter = 0;
        private long endIter = 0;

        public AddressRange(RecentAddresses.AddressPair limits) {
            super();
            this.limits = limits;
            byte[] startBytes = limits.start.getBytes();
            for (int i = 0; i < limits.start.getType().getLength(); i++) {
                iter <<= 8;
                iter |= (startBytes[i] & 0xff);
            }
            byte[] endBytes = limits.end.getBytes();
            for (int i = 0; i < limits.end.getType().getLength(); i++) {
                endIter <<= 8;
                endIter |= (endBytes[i] & 0xff);
            }
            if (endIter < iter) { // just in case
                long tmp = iter;
                iter = endIter;
                endIter = tmp;
            }
        }

        /**
         * Returns a new range built from the same limits, so each iteration starts at the lower
         * bound and leaves this object's cursor untouched.
         */
        public Iterator<Address> iterator() {
            return new AddressRange(limits);
        }

        public int size() {
            return (int) (endIter - iter + 1);
        }

        @Override
        public void remove() {
            throw new AssertionError("operation \"remove\" is not supported");
        }

        @Override
        public boolean hasNext() {
            // Inclusive: the address equal to endIter is still returned.
            return iter <= endIter;
        }

        @Override
        public Address next() {
            long add = iter;
            iter++;
            byte[] addBytes = new byte[Address.AddressType.IP4.getLength()];
            for (int i = 0; i < addBytes.length; i++) {
                addBytes[addBytes.length - 1 - i] = (byte) add;
                add >>= 8;
            }
            return new Address(Address.AddressType.IP4, addBytes);
        }
    }

    
    /**
     * Chains several AddressRange objects into one IAddressRange, iterating them in array order
     * and summing their sizes. Overlapping pairs are not merged, so an address covered by two
     * ranges is yielded twice.
     */
    private static class CompositeAddressRange implements IAddressRange {
        
        private final AddressRange[] ranges;
        
        public CompositeAddressRange(RecentAddresses.AddressPair[] limits) {
            ranges = new AddressRange[limits.length];
            for (int i = 0; i < limits.length; i++) {
                ranges[i] = new AddressRange(limits[i]);
            }            
        }
        
        public Iterator<Address> iterator() {
            return new Iterator<Address>() {
                private int rangeIdx = 0;
                private Iterator<Address> current = ranges[0].iterator();

                @Override
                public boolean hasNext() {
                    // Moves past exhausted ranges until one still has addresses or the last range
                    // is reached. next does not advance ranges itself, so callers must call
                    // hasNext before each next.
                    while (!current.hasNext() && rangeIdx < ranges.length - 1) {
                        current = ranges[++rangeIdx].iterator();
                    }
                    return current.hasNext();
                }

                @Override
                public Address next() {
                    return current.next();
                }

                @Override
                public void remove() {
                    throw new AssertionError("operation \"remove\" is not supported");
                    
                }
            };
        }

        /**
         * Total of all range sizes, with overlaps counted twice.
         */
        public int size() {
            int sum = 0;
            for (AddressRange range: ranges) {
                sum += range.size();
            }
            return sum;
        }
    }

    /**
     * Asks for a source IPv4 address when the interface has none; the OK button follows the
     * widget's validity reports.
     */
    private static class SourceDialog extends Dialog implements ValueValidListener {

        private AddressPropertyWidget widget = new AddressPropertyWidget(null,
                new Address(Address.AddressType.IP4, new byte[] { 0, 0, 0, 0 }));
        private Button okButton;

        public SourceDialog(Shell parentShell) {
            super(parentShell);
        }

        public Address getAddress() {
            return widget.getValue();
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            getShell().setText(Messages.MultiProtocolSearchHandler_24);
            Composite area = new Composite(parent, SWT.NONE);
            Dialogs.setDialogSize(area, SWT.DEFAULT, SWT.DEFAULT);
            area.setLayout(new GridLayout(2, false));
            Label label = new Label(area, SWT.WRAP);
            label.setText(Messages.MultiProtocolSearchHandler_25);
            widget.create(area, SWT.NONE, false);
            // Registering the dialog as listener lets valueValidityChanged enable or disable OK as
            // the entry changes.
            widget.setValueValidListener(this);
            return area;
        }

        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // The OK button is kept so that validity changes can toggle it.
            okButton = createButton(parent, IDialogConstants.OK_ID,
                    Dialogs.OK_LABEL, true);
            createButton(parent, IDialogConstants.CANCEL_ID,
                    Dialogs.CANCEL_LABEL, false);
        }

        @Override
        public void valueValidityChanged(boolean validity) {
            okButton.setEnabled(validity);
        }

    }
}
