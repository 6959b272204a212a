package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.mapping.AddressPropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.AssistanceMapping;
import eu.ixdavia.pnctrl.gui.mapping.PropertyWidget;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Address.AddressType;
import eu.ixdavia.pnctrl.model.DataObject.Property;
import eu.ixdavia.pnctrl.model.Device;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog for choosing which device properties to include. The chosen properties are kept in
 * selected, in OPTIONS order, and the dialog also collects a target address.
 */
public final class SelectOptionsDialog extends Dialog {
    public static final Property<?>[] OPTIONS = new Property<?>[]{
            Device.STATIONNAME, Device.DEVICEROLE, Device.VENDOR, Device.DEVICEID, Device.OPTIONS, Device.MAC, Device.IPPARAM, Device.DHCPPARAM
    };

    private final Property<?>[] options;
    private final List<Property<?>> selected = new ArrayList<>();
    private final Device target;
    private final boolean[] ticks;
    private PropertyWidget<Address> targetAddr;
    private static final int HEIGHT_HINT = 480;

    public SelectOptionsDialog(Shell parentShell, Device device) {
        super(parentShell);
        this.target = device;
        // When the device reports its own option set, only the OPTIONS entries it also lists are
        // offered, still in OPTIONS order. With no device, or no option set, all OPTIONS are
        // offered.
        if (target != null && target.get(Device.OPTIONS) != null) {
            Collection<Property<?>> targetOpts = target.get(Device.OPTIONS);
            this.options = intersection(OPTIONS, targetOpts);
        } else
            this.options = OPTIONS;
        // ticks runs parallel to options: ticks[i] is the check state of options[i].
        this.ticks = new boolean[options.length];
    }

    public List<Property<?>> getSelection() {
        return selected;
    }

    /**
     * targetAddr is only assigned in createDialogArea, so call this after the dialog area has been
     * built.
     */
    public Address getAddress() {
        return targetAddr.getValue();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText(Messages.selectOptionsD0);
        final Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(2, false));
        Dialogs.setDialogSize(area, SWT.DEFAULT, HEIGHT_HINT);

        Label label = new Label(area, SWT.WRAP);
        label.setText(Messages.selectOptionsD1);

        // With no device, the address field starts from a six-byte MAC address whose bytes are all
        // zero.
        Address initial;
        if (target == null)
            initial = new Address(AddressType.MAC, new byte[6]);
        else
            initial = target.getAddress();
        targetAddr = new AddressPropertyWidget(Device.MAC, initial);
        targetAddr.create(area, SWT.NONE, false);

        for (int i = 0; i < options.length; i++) {
            final Button button = new Button(area, SWT.CHECK);
            button.setText(options[i].getName());
            GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
            layoutData.horizontalSpan = 2;
            button.setLayoutData(layoutData);
            button.setToolTipText(AssistanceMapping.INSTANCE.getFor(options[i],
                    AssistanceMapping.PropertyUsage.GET));
            // Every box starts ticked, so the initial selection is all offered options.
            button.setSelection(true);
            ticks[i] = true;
            final int index = i;
            button.addSelectionListener(new SelectionAdapter() {

                @Override public void widgetSelected(SelectionEvent event) {
                    ticks[index] = button.getSelection();
                    updateSelection();
                }

            });
        }
        // Fills selected once before any click. Without this it would stay empty until the user
        // toggled a box.
        updateSelection();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, OK, Dialogs.OK_LABEL, true);
        createButton(parent, CANCEL, Dialogs.CANCEL_LABEL, false);
    }

    /**
     * Rebuilds the whole list from ticks, so the order follows options, not the order of the
     * clicks.
     */
    private void updateSelection() {
        selected.clear();
        for (int i = 0; i < ticks.length; i++) {
            if (ticks[i]) selected.add(options[i]);
        }
    }

    private Property<?>[] intersection(final Property<?>[] allowable, final Collection<Property<?>> available) {
        // A device whose option set is present but empty gets no checkboxes at all.
        if (available.isEmpty()) return new Property<?>[0];
        List<Property<?>> intersect = new ArrayList<>();
        for (Property<?> elem : allowable) {
            if (available.contains(elem)) intersect.add(elem);
        }
        return intersect.toArray(new Property<?>[intersect.size()]);
    }

}
