/*
 * Runs DCP Identify sniffing in a closable tab and lists the station names whose Identify requests
 * have not yet timed out, treating them as missing stations. startSniffing takes the
 * network-operations lock, picks or builds a sniffer for the controller's interface, starts it and
 * spawns a polling thread that executes run(). Each poll drains sniffer events, which come back
 * here as the newRequest, response and timeout callbacks. Those callbacks change map and list
 * under the lock on list and queue redraws on the UI thread with asyncExec. stop, called from the
 * button or on tab disposal, halts the sniffer, joins the thread, drains the last events and
 * releases the lock.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.dcp.IdentifySniffEventHandler;
import eu.ixdavia.pnctrl.dcp.IdentifySniffer;
import eu.ixdavia.pnctrl.dcp.IdentifySnifferImpl;
import eu.ixdavia.pnctrl.gui.handlers.CommandLock;
import eu.ixdavia.pnctrl.gui.handlers.Commands;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.Dialogs;
import eu.ixdavia.pnctrl.gui.handlers.HelpSystem;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.IdentifySniffContents;
import eu.ixdavia.pnctrl.model.SearchUnsuccessful;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * The tab used for sniffing ({@code DCP Identify} based only). It shows list of stations that are
 * <b>missing</b>.
 */
public class SnifferTab implements IdentifySniffContents, ITab, IdentifySniffEventHandler, Runnable {

    private final Context context;
    private CTabFolder parent;
    private CTabItem item;
    /**
     * Set true by create and false when the tab item is disposed; isShown and onTop depend on it.
     */
    private boolean isAlive = false;
    /**
     * Volatile because the polling thread reads it in run() while the UI thread sets it in
     * startSniffing and stop.
     */
    private volatile boolean isRunning = false;
    private Button startStop;
    private ProgressBar bar;
    private Thread thread;
    /**
     * Kept across start/stop runs and replaced only when getSniffer sees a different interface
     * name.
     */
    private IdentifySniffer sniffer;
    /**
     * Maps an Identify request identifier to the entry that request created, so timeout can find
     * and remove it; changed only under the lock on list.
     */
    private final Map<Integer, SearchUnsuccessful> map = new HashMap<>();
    /**
     * Entries shown in the viewer, one per station name; the UI thread and the polling thread both
     * change it, each time inside a block synchronized on this list.
     */
    private final List<SearchUnsuccessful> list = new ArrayList<>();
    private final SnifferViewer viewer;
    /**
     * Interface the current sniffer was built for; getSniffer compares it by name only.
     */
    private Iface previousInterface;

    /**
     * Creates the sniffer tab.
     *
     * @param context context where sniffer is located.
     */
    public SnifferTab(final Context context) {
        this.context = context;
        viewer = new SnifferViewer(context);
    }

    @Override
    public void startSniffing() {
        // Returns silently when the lock is held, so sniffing does not start while another network
        // operation runs.
        if (Commands.INSTANCE.isLocked(CommandLock.NETWORK_OPERATIONS_LOCK)) {
            /* Another network operation is in progress */
            return;
        }
        IDCPController controller = Application.INSTANCE.getDController();
        // The user is asked to pick an interface only when no controller exists yet; if that still
        // leaves no controller, the start is abandoned.
        if (null == controller && !queryIface(context)) {
            return;
        }

        final Iface iface = Application.INSTANCE.getDController().getIface();
        final IdentifySniffer identifySniffer = getSniffer(iface);
        // Null when the interface changed and the user declined to discard the current entries.
        if (null == identifySniffer) {
            /* Something happened when creating sniffer then cancel operation. */
            return;
        }

        // With entries already listed, the user may clear them before the new run; declining keeps
        // them, and new requests for the same stations merge into them.
        if (!list.isEmpty() && Dialogs.openConfirm(parent.getShell(), Messages.SnifferTab_1, Messages.SnifferTab_2)) {
            clear();
            viewer.draw(list);
        }
        startStop.setText(Messages.SnifferTab_0);
        bar.setVisible(true);
        // The lock is taken here and released only in stop.
        Commands.INSTANCE.lock(CommandLock.NETWORK_OPERATIONS_LOCK);
        // Set before the thread starts, otherwise run() could read false and leave its loop at
        // once.
        isRunning = true;
        identifySniffer.start();
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Copies the names under the lock, so callers get a snapshot that later polling updates do not
     * change.
     */
    @Override
    public List<String> getMissingDeviceNames() {
        List<String> deviceNames;
        synchronized (list) {
            deviceNames = new ArrayList<>(list.size());
            for (SearchUnsuccessful search : list) {
                deviceNames.add(search.getStationName());
            }
        }
        return deviceNames;

    }

    /**
     * Clears the list of sniffed devices.
     */
    public void clear() {
        if (null != sniffer) {
            sniffer.reset();
        }
        // Under the lock on list, as the polling thread changes both collections.
        synchronized (list) {
            map.clear();
            list.clear();
        }
    }

    /**
     * Shows the missing event on UI.
     *
     * @param id the id number of Ethernet package
     * @param searchedByMac MAC address of searching device
     * @param identifyReq the payload of searching request
     */
    public void showMissing(final int id, final Address searchedByMac, final Filter identifyReq) {

        // Runs on the polling thread. Entries are keyed by station name: a request for a name
        // already listed only adds the searching MAC to that entry. Only the identifier of the
        // request that created an entry goes into map, so only that request's timeout removes it.
        // For example, requests 5 and 9 both naming plc1 give one entry, reachable in map through
        // 5.
        final String stationName = identifyReq.get(Device.STATIONNAME);
        boolean found = false;
        /* Update list */
        synchronized (list) {
            for (SearchUnsuccessful search : list) {
                if (search.getStationName().equals(stationName)) {
                    search.addSearch(searchedByMac);
                    found = true;
                    break;
                }
            }
            if (!found) {
                final SearchUnsuccessful search = new SearchUnsuccessful(searchedByMac, stationName);
                map.put(id, search);
                list.add(search);
            }
        }
        // Widgets may be touched only on the UI thread, so the redraw is queued there and takes
        // the lock again to read a consistent list.
        item.getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                synchronized (list) {
                    viewer.draw(list);
                }
            }
        });
    }

    @Override
    public boolean isShown() {
        return isAlive;
    }

    @Override
    public void create(final CTabFolder parent, final ResourceManager manager) {
        this.parent = parent;
        this.isAlive = true;
        item = new CTabItem(parent, SWT.CLOSE);

        item.setText(Messages.SnifferTab_3);
        item.setImage(manager.createImage(ImageDescriptor.createFromURL(getClass().getResource("icon_listen20.png"))));

        final Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout());
        item.setControl(panel);

        SelectionAdapter helpGiver = new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // One listener both sets the help text when this tab is chosen and clears the
                // viewer's selection when another tab is chosen, so the shared SearchUnsuccessful
                // selection stops pointing at this tab's rows.
                if (parent.getSelection() == item) {
                    HelpSystem.INSTANCE.setText(eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_2
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_3
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_4
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_5
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_6
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_7
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_8
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_9
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_10
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_11
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_12
                            + eu.ixdavia.pnctrl.gui.handlers.Messages.DCPSniffHandler_13);
                } else {
                    viewer.deselect();
                }
            }
        };
        this.parent.addSelectionListener(helpGiver);
        // Publishes this tab in the root context, where getMissingDeviceNames can then be reached
        // through IdentifySniffContents.
        Context.ROOT.set(IdentifySniffContents.class, this);
        item.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent event) {
                // A running sniff is stopped first, so the polling thread ends and the network
                // lock is released before the entries are cleared.
                if (isRunning) {
                    stop();
                }
                clear();
                isAlive = false;
                if (!parent.isDisposed()) {
                    parent.removeSelectionListener(helpGiver);
                }
            }
        });

        /* Create tool bar */
        final Composite tools = new Composite(panel, SWT.NONE);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 40;
        tools.setLayoutData(gridData);

        tools.setLayout(new RowLayout());
        startStop = new Button(tools, SWT.PUSH);
        startStop.setText(Messages.SnifferTab_6);
        startStop.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                if (isRunning) {
                    stop();
                } else {
                    startSniffing();
                }
            }
        });
        final Button clearButton = new Button(tools, SWT.PUSH);
        clearButton.setText(Messages.SnifferTab_4);

        clearButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Nothing is cleared or redrawn when the list is already empty.
                if (!list.isEmpty()) {
                    clear();
                    synchronized (list) {
                        viewer.draw(list);
                    }
                }
            }
        });

        /* Create progress bar. */
        bar = new ProgressBar(tools, SWT.INDETERMINATE);
        // The bar is 120 pixels wide and as tall as the start/stop button's preferred height, so
        // both line up in the row.
        bar.setLayoutData(new RowData(120, startStop.computeSize(SWT.DEFAULT, SWT.DEFAULT).y));
        bar.setSize(50, 20);
        bar.setVisible(false);

        /* Create viewer */
        viewer.create(panel);
    }

    @Override
    public void onTop() {
        // Does nothing once the tab has been closed, since item is then disposed.
        if (isAlive) {
            parent.setSelection(item);
        }
    }

    /**
     * Stops the sniffer handling.
     */
    private void stop() {
        // Cleared first so run() leaves its loop after its current sleep; join then waits for
        // that, so the draining below never overlaps the polling thread.
        isRunning = false;
        sniffer.stop();
        try {
            thread.join();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
        // Events that arrived after the last poll are handled here on the calling thread, until
        // checkForEvent returns false.
        while (sniffer.checkForEvent(this)) {
            /* Process remaining events */
        }
        startStop.setText(Messages.SnifferTab_6);
        bar.setVisible(false);
        // Released last, so other network operations can start only after sniffing has fully
        // ended.
        Commands.INSTANCE.unlock(CommandLock.NETWORK_OPERATIONS_LOCK);
    }

    @Override
    public void newRequest(final Address source, final int identifier, final long time, final Filter request) {

        // Requests without a station name are not listed, because entries are keyed by name.
        if (request.get(Device.STATIONNAME) != null) {
            showMissing(identifier, source, request);
        }
    }

    /**
     * Responses change nothing here; entries leave the list only through timeout or clear.
     */
    @Override
    public void response(final int identifier, final long time, final Address responderAddress) {
        /* Nothing */
    }

    /**
     * Removes an entry only when the identifier is mapped, and queues a redraw only when something
     * was removed.
     */
    @Override
    public void timeout(final int identifier) {
        SearchUnsuccessful search;
        /* Find the device which has the same number */
        synchronized (list) {
            search = map.get(identifier);
            if (search != null) {
                list.remove(search);
            }
        }
        if (search != null) {
            item.getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    synchronized (list) {
                        viewer.draw(list);
                    }
                }
            });
        }
    }

    @Override
    public void run() {
        while (isRunning) {
            try {
                // Polls every 500 ms; an interrupt only shortens the wait, and isRunning is
                // checked again after the next drain.
                TimeUnit.MILLISECONDS.sleep(500);
            } catch (final InterruptedException e) {
                // Cannot delay the sniff handling.
            }

            // Drains every pending event before sleeping again; the resulting callbacks run on
            // this polling thread.
            while (sniffer.checkForEvent(this)) {
                /* Process pending events */
            }
        }
    }

    /**
     * Switch to network tab and lets user to select interface.
     *
     * @param context the context where dialogs are shown
     * @return {@code true} if any interface has been selected.
     */
    private boolean queryIface(final Context context) {
        // True only when the SelectDevice command can run and a controller exists after it has
        // run.
        if (Commands.INSTANCE.canExecute("SelectDevice")) {
            Commands.INSTANCE.execute("SelectDevice", context);
            return Application.INSTANCE.getDController() != null;
        }
        return false;
    }

    /**
     * Gets the appropriate sniffer depending on the network interface selection.
     *
     * @param iface the network interface to check for
     * @return the sniffer to use or {@code null} if sniffer cannot be used
     */
    private IdentifySniffer getSniffer(final Iface iface) {
        // The first call builds the sniffer; a later call with the same interface name reuses it
        // together with its state. With a different name and listed entries the user must confirm
        // discarding them, otherwise null cancels the start; with an empty list the sniffer is
        // replaced without asking. For example, eth0 then eth0 reuses one sniffer, while eth0 then
        // eth1 builds a new one.
        if (previousInterface == null) {
            previousInterface = iface;
            sniffer = new IdentifySnifferImpl(iface);
        } else if (!iface.getName().equals(previousInterface.getName())) {
            if (!list.isEmpty()) {
                if (!Dialogs.openConfirm(parent.getShell(), Messages.SnifferTab_7, Messages.SnifferTab_8)) {
                    return null;
                } else {
                    clear();
                    // Redraws the now empty list so the table is cleared before sniffing restarts.
                    viewer.draw(list);
                    previousInterface = iface;
                    sniffer = new IdentifySnifferImpl(iface);
                }
            } else {
                previousInterface = iface;
                sniffer = new IdentifySnifferImpl(iface);
            }
        }
        return sniffer;
    }
}
