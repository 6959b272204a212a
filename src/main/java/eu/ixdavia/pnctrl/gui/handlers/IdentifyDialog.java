/*
 * Builds a modal dialog where the user ticks DCP broadcast, DCP with filter options and ARP
 * scanning, the last with address ranges edited in an AddressRangeWidgets panel. Each checkbox
 * listener adds or removes its IdentifyMethod in the shared method set and then reruns
 * updateFormValid, which enables or disables OK and shows errors in the HelpBox. The ARP panel is
 * visible only while its checkbox is ticked. getIdentifyMethod and getAddressPairs read state
 * built in createDialogArea, so the dialog must have been opened first.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.RecentAddresses;

import java.util.EnumSet;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog allowing users to select the identification methods
 * and address ranges used when executing Identify operation.
 */
public class IdentifyDialog extends Dialog {

    /**
     * The method of identify to be used.
     */
    public enum IdentifyMethod {
        /**
         * DCP broadcast with no options
         */
        DCP,
        /**
         * DCP broadcast with filter options
         */
        DCP_FILTERED,
        /**
         * ARP
         */
        ARP
    }

    /**
     * Used as the width and height hints of the contents composite, so its preferred size is 400
     * by 350 pixels.
     */
    private static final Point DIALOG_SIZE = new Point(400, 350);
    /**
     * Starts with DCP because the DCP checkbox is ticked in code, and SWT's setSelection fires no
     * selection event, so the set would otherwise not match the screen. Every checkbox listener
     * and updateFormValid share this set.
     */
    private final EnumSet<IdentifyMethod> method = EnumSet.of(IdentifyMethod.DCP);

    private final Context context;

    private Button okButton;
    private HelpBox help;
    /**
     * Created in createArpOptionsPanel and null until the dialog area is built.
     */
    private AddressRangeWidgets addressRanges;

    public IdentifyDialog(Shell parentShell, Context context) {
        super(parentShell);
        this.context = context;
    }

    /**
     * Get the user-selected identification method.
     * @return the method
     */
    public EnumSet<IdentifyMethod> getIdentifyMethod() {
        // Returns the dialog's own set, not a copy, so later checkbox changes show through it.
        return method;
    }

    /**
     * Get the address pairs selected by the user
     * @return the address pairs
     */
    public RecentAddresses.AddressPair[] getAddressPairs() {
        // Delegates to the address range panel, which exists only once createDialogArea has run.
        return addressRanges.getRanges();
    }

    /**
     * Protected entry point that only reruns the OK and error validation; the range panel is given
     * this dialog in its constructor.
     */
    protected void notifyChanged() {
        updateFormValid();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText(Messages.IdentifyDialog_1);

        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(2, false));

        help = new HelpBox();
        help.create(area);

        Composite contents = new Composite(area, SWT.NONE);
        // Spans both columns of the area grid, below the help box.
        GridData gData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);
        gData.widthHint = DIALOG_SIZE.x;
        gData.heightHint = DIALOG_SIZE.y;

        contents.setLayoutData(gData);
        // All margins are zeroed so that the inner composites supply their own 20-pixel padding.
        GridLayout layout = new GridLayout();
        layout.marginTop = 0;
        layout.marginRight = 0;
        layout.marginLeft = 0;
        layout.marginBottom = 0;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        contents.setLayout(layout);

        Composite dcpComposite = new Composite(contents, SWT.NONE);
        GridLayout gLayout = new GridLayout();
        gLayout.marginRight = 20;
        gLayout.marginTop = 20;
        gLayout.marginLeft = 20;
        dcpComposite.setLayout(gLayout);
        dcpComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Button dcpCheck = new Button(dcpComposite, SWT.CHECK);
        dcpCheck.setText(Messages.IdentifyDialog_2);
        setButtonTip(dcpCheck, Messages.IdentifyDialog_3+Messages.IdentifyDialog_4);
        setButtonStateObserver(dcpCheck, IdentifyMethod.DCP);
        dcpCheck.setBackground(dcpComposite.getBackground());
        // Ticked without an event; the initial method set already holds DCP to match it.
        dcpCheck.setSelection(true);

        // Filtered DCP gets no tooltip or help text, and on its own it does not satisfy
        // updateFormValid, which looks only for DCP or ARP.
        Button filterCheck = new Button(dcpComposite, SWT.CHECK);
        filterCheck.setText(Messages.IdentifyDialog_11);
        setButtonStateObserver(filterCheck, IdentifyMethod.DCP_FILTERED);
        filterCheck.setBackground(dcpComposite.getBackground());

        Composite arpComposite = new Composite(contents, SWT.NONE);
        arpComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        gLayout = new GridLayout();
        gLayout.marginBottom = 20;
        gLayout.marginRight = 20;
        gLayout.marginTop = 20;
        gLayout.marginLeft = 20;
        arpComposite.setLayout(gLayout);

        Button arpCheck = new Button(arpComposite, SWT.CHECK);
        arpCheck.setBackground(arpComposite.getBackground());
        arpCheck.setText(Messages.IdentifyDialog_5);
        setButtonTip(arpCheck, Messages.IdentifyDialog_6+Messages.IdentifyDialog_7);
        // Must be unticked before createArpOptionsPanel reads it, so the ARP options start hidden.
        arpCheck.setSelection(false);
        // Registered after setButtonTip, so on a click the help message is set first and
        // updateFormValid may then replace it with an error.
        setButtonStateObserver(arpCheck, IdentifyMethod.ARP);

        createArpOptionsPanel(arpComposite, arpCheck);

        help.setMessage(Messages.IdentifyDialog_8);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Kept so updateFormValid can toggle it; JFace calls this after createDialogArea, so
        // okButton is still null while the area is being built.
        okButton = createButton(parent, OK, Dialogs.OK_LABEL, true);
        createButton(parent, CANCEL, Dialogs.CANCEL_LABEL, false);
    }


    private void createArpOptionsPanel(Composite parent, Button showHideCheck) {
        final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.BORDER | SWT.V_SCROLL);
        final Composite composite = new Composite(scrolled, SWT.NONE);
        composite.setBackground(parent.getBackground());

        // Visibility follows the ARP checkbox, both at first and on every later click.
        scrolled.setVisible(showHideCheck.getSelection());
        showHideCheck.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                scrolled.setVisible(showHideCheck.getSelection());
            }
        });

        scrolled.setLayoutData(new GridData(GridData.FILL_BOTH));
        composite.setLayout(new GridLayout());
        addressRanges = new AddressRangeWidgets(this, composite, context);

        scrolled.setContent(composite);
        scrolled.setExpandHorizontal(true);
        scrolled.setExpandVertical(true);
        // On each resize the minimum content size is recomputed at the current client width, so
        // the range widgets wrap to the visible width and the vertical scrollbar appears only when
        // their height exceeds the view.
        scrolled.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                Rectangle rect = scrolled.getClientArea();
                scrolled.setMinSize(composite.computeSize(rect.width, SWT.DEFAULT));
            }
        });

    }

    /**
     * Sets the tooltip and also shows the same text in the help box, but only when a click ticks
     * the box, not when it clears it.
     */
    private void setButtonTip(final Button button, final String text) {
        button.setToolTipText(text);
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                if (button.getSelection()) {
                    help.setMessage(text);
                }
            }
        });
    }

    /**
     * Mirrors a checkbox into the method set; for example, unticking ARP while DCP is also off
     * removes ARP and disables OK.
     */
    private void setButtonStateObserver(final Button button,
            final IdentifyMethod method) {
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent evt) {
                if (button.getSelection()) {
                    IdentifyDialog.this.method.add(method);
                } else {
                    IdentifyDialog.this.method.remove(method);
                }
                updateFormValid();
            }
        });
    }

    /**
     * Three cases. With neither DCP nor ARP selected, for example only DCP_FILTERED ticked, OK is
     * disabled and an error is shown. With ARP selected, the range panel's check decides OK, and
     * its assistance text is shown on failure. Otherwise, DCP without ARP, OK is enabled and the
     * error is cleared.
     */
    private void updateFormValid() {
        if (!method.contains(IdentifyMethod.ARP)
                && !method.contains(IdentifyMethod.DCP)) {
            okButton.setEnabled(false);
            help.setErrorMessage(Messages.IdentifyDialog_18);
        } else if (method.contains(IdentifyMethod.ARP)) {
            AddressRangeWidgets.AddressRangeCheck status = addressRanges.isValid();
            if (status.isOk) {
                okButton.setEnabled(true);
                help.setErrorMessage(null);
            } else {
                okButton.setEnabled(false);
                help.setErrorMessage(status.userAssistanceText);
            }

        } else {

            // Skips the update when the button has not been created yet or is already disposed.
            if (okButton != null && !okButton.isDisposed()) {
                okButton.setEnabled(true);
                help.setErrorMessage(null);
            }
        }
    }
}
