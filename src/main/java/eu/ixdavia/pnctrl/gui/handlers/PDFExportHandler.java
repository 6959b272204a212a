/*
 * Exports the canvas contents to a PDF report through a one-page JFace wizard, then offers a link
 * that opens the written file. The handler is enabled only for non-empty canvas contents. The
 * wizard page's listeners fill a shared Header holder while the user types. On finish, a save
 * dialog picks the target file, the header values are copied into a PDFExport, and missing device
 * names are passed along if the user asked for them. The wizard's addPages must run before the
 * page builds its controls, because it decides whether the missing-devices checkbox appears.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.FileNameSuggestion;
import eu.ixdavia.pnctrl.model.IdentifySniffContents;
import eu.ixdavia.pnctrl.model.SearchResult;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Checks whether an export is possible, and runs it as a modal wizard followed by an optional link
 * dialog.
 */
public final class PDFExportHandler implements Handler {
    @Override
    public boolean canExecute(Context context) {
        // Calling has first means get is reached only when a CanvasContents entry is present, and
        // an empty canvas disables the export.
        return context.has(CanvasContents.class) &&
                !context.get(CanvasContents.class).isEmpty();
    }
    
    @Override
    public void execute(Context context) {
        // The three message parts are joined into one help text shown while the export runs.
        HelpSystem.INSTANCE.setText(Messages.PDFExportHandler_0 +
                Messages.PDFExportHandler_1 +
                Messages.PDFExportHandler_2);
        PDFExportWizard wizard = new PDFExportWizard(
                context.get(CanvasContents.class));
        WizardDialog dialog = new MWizardDialog(
                context.get(Shell.class),
                wizard);
        // A height of SWT.DEFAULT leaves the height to the computed size; only the width is
        // fixed.
        dialog.setPageSize(400, SWT.DEFAULT);
        // getPath is read only after open returns. It is non-null only when performFinish wrote a
        // file successfully, so cancelling the wizard, cancelling the save dialog or a failed
        // export shows no link dialog.
        dialog.open();
        String path = wizard.getPath();
        if (path != null) {
            new LinkDialog(context.get(Shell.class), path).open();
        }
    }
    

    
    /**
     * Wizard with a single header page. It owns the canvas contents to export and records the
     * written path and any missing device names.
     */
    private static class PDFExportWizard extends Wizard {
        public PDFExportWizard(CanvasContents contents) {
            this.contents = contents;
        }
        
        @Override
        public void addPages() {
            // The flag must reach the page before its createControl runs, so it is set before the
            // page is added and before the dialog builds page controls.
            page.setAskForMissingDevices(checkMissingDevices());
            addPage(page);
            super.addPages();
        }
        
        public String getPath() {
            return filePath;
        }
        
        @Override
        public boolean performFinish() {
            // Asks for the target file only at finish time. The suggested name and the filter
            // lists come from the report file name suggestion, and overwriting an existing file is
            // confirmed by the dialog.
            FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
            dialog.setFileName(FileNameSuggestion.REPORT.suggest());
            dialog.setOverwrite(true);
            dialog.setFilterExtensions(FileNameSuggestion.REPORT.createFilterList());
            dialog.setFilterNames(FileNameSuggestion.REPORT.createFilterNameList());
            String path = dialog.open();
            if (path != null) {
                File file = new File(path);
                PDFExport pdf = new PDFExport();
                setupHeader(pdf);

                PDFExport.ExportResult result;
                // includeMissing can only be true when the page showed its checkbox. That happens
                // only when checkMissingDevices found a non-empty list, so missingNames is set
                // whenever it is passed here.
                if (page.getInput().includeMissing) {
                    result = pdf.create(file, contents.access(), missingNames);
                } else {
                    result = pdf.create(file, contents.access(), null);
                }
                // On failure the error is reported and filePath stays null. The method still
                // returns true, so the wizard closes without a link dialog.
                if (result.status != PDFExport.ExportResult.Status.OK) {
                    MessageDialog.openError(getShell(),
                            Messages.PDFExportHandler_7,
                            Messages.PDFExportHandler_8 + result.getMessage());
                } else {
                    filePath = path;
                }
                return true;
            } else {
                // Returning false when the save dialog is cancelled keeps the wizard open so the
                // user can retry or cancel.
                return false;
            }
        }
        
        /**
         * Returns whether any device names are missing. As a side effect it stores the list for
         * performFinish. Without identification results in the root context, the checkbox is not
         * offered.
         */
        private boolean checkMissingDevices() {
            IdentifySniffContents missing = Context.ROOT.get(IdentifySniffContents.class);
            if (missing != null) {
                missingNames = missing.getMissingDeviceNames();
                return !missingNames.isEmpty();
            } else {
                return false;
            }
        }
        
        /**
         * Copies only the header fields the user actually supplied; null fields leave their
         * document key unset.
         */
        private void setupHeader(PDFExport pdf) {
            final Header doc = page.getInput();
            if (doc.location != null) {
                pdf.set(PDFExport.DocumentKey.LOCATION, doc.location);
            }
            if (doc.systemName != null) {
                pdf.set(PDFExport.DocumentKey.SYSTEM_NAME, doc.systemName);
            }
            if (doc.additional != null) {
                pdf.set(PDFExport.DocumentKey.ADDITIONAL_INFO, doc.additional);
            }
            if (doc.imagePath != null) {
                pdf.set(PDFExport.DocumentKey.USER_LOGO, doc.imagePath);
            }
            String arpStart = contents.get(SearchResult.Property.ARP_ADDRESS_START);
            String arpEnd = contents.get(SearchResult.Property.ARP_ADDRESS_END);
            if (arpStart != null && arpEnd != null && !arpStart.isEmpty() && !arpEnd.isEmpty()) {
                pdf.set(PDFExport.DocumentKey.ARP_RANGE, arpStart + " - " + arpEnd);
            }
        }
        
        /**
         * Created with the wizard so that addPages and performFinish work on the same page and its
         * collected input.
         */
        private final PDFPageTwo page = new PDFPageTwo();
        private final CanvasContents contents;
        private String filePath;
        /**
         * Stays null unless checkMissingDevices found identification results in the root context.
         */
        private List<String> missingNames;
    }
    
    /**
     * Small modal dialog that tells the user the report was written and opens the file when the
     * link is clicked.
     */
    private static class LinkDialog extends Dialog {
        
        public LinkDialog(Shell parentShell, String path) {
            super(parentShell);
            this.path = path;
        }
        
        @Override
        protected void createButtonsForButtonBar(Composite parent) {
            // Only an OK button is offered.
            createButton(parent, OK, Dialogs.OK_LABEL, true);
        }
        
        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = new Composite(parent, SWT.NONE);
            getShell().setText(Messages.PDFExportHandler_34);
            area.setLayout(new GridLayout());
            Link link = new Link(area, SWT.NONE);
            link.setText(Messages.PDFExportHandler_37);
            link.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    try {
                        // Opens the file through its URI with the desktop's default application.
                        // An IOException is only printed, and the dialog stays open.
                        Desktop.getDesktop().browse(new File(path).toURI());
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            });
            return area;
        }
        
        private final String path;
    }
    
    /**
     * The single wizard page. It collects location, system name, additional text, an optional logo
     * image and the missing-devices choice into userInput.
     */
    private static class PDFPageTwo extends WizardPage {
        
        public PDFPageTwo() {
            super(Messages.PDFExportHandler_9);
        }        
        
        public void setAskForMissingDevices(boolean enable) {
            askForMissing = enable;
        }
        
        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            setControl(composite);
            setTitle(Messages.PDFExportHandler_10);
            setDescription(Messages.PDFExportHandler_11);
            setMessage(Messages.PDFExportHandler_11);
            
            composite.setLayout(new GridLayout());
            Label label = new Label(composite, SWT.NONE);
            label.setText(Messages.PDFExportHandler_3);
            // Each listener is attached before the default text is set. Setting the text fires a
            // modify event, so the default value already passes through setLocation and lands in
            // userInput.
            final Text locationText = new Text(composite, SWT.BORDER);
            locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            locationText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent evt) {
                    setLocation(locationText.getText());
                }
            });
            locationText.setText(Messages.PDFExportHandler_4);
            tooltipify(locationText, TIP_LOCATION);
            
            label = new Label(composite, SWT.NONE);
            label.setText(Messages.PDFExportHandler_22);
            // Same order as the location field, so the default system name is stored in userInput
            // without any typing.
            final Text systemText = new Text(composite, SWT.BORDER);
            systemText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            systemText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent evt) {
                    setSystemName(systemText.getText());
                }            
            });
            systemText.setText(Messages.PDFExportHandler_23);
            tooltipify(systemText, TIP_SYSTEMNAME);
            
            label = new Label(composite, SWT.NONE);
            label.setText(Messages.PDFExportHandler_24);
            // This field has no default text, so additional stays null until the user types
            // something.
            final Text dscText = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.WRAP);
            dscText.setLayoutData(new GridData(GridData.FILL_BOTH));
            dscText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(ModifyEvent evt) {
                    setAdditionalInfo(dscText.getText());
                }
            });
            tooltipify(dscText, TIP_ADDITIONAL);
            
            Button button = new Button(composite, SWT.CHECK);
            button.setText(Messages.PDFExportHandler_20);
            button.setToolTipText(Messages.PDFExportHandler_21);
            button.setSelection(false);
            tooltipify(button, TIP_IMAGE);
            // Read-only, so the image path can only be chosen through the file dialog opened by
            // the checkbox.
            final Text pathText = new Text(composite, SWT.BORDER | SWT.READ_ONLY);
            pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            tooltipify(pathText, TIP_IMAGE);
            button.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent evt) {
                    boolean selection = ((Button) evt.widget).getSelection();
                    // setPath returns false when the box was cleared or the file dialog was
                    // cancelled. In both cases the checkbox ends up unchecked, so a checked box
                    // always means an image path is set.
                    if (!setPath(selection, pathText)) {
                        ((Button) evt.widget).setSelection(false);
                    }
                }
            });
            
            // Shown only when missing devices were found. It starts checked, and that initial
            // state is copied into userInput because no selection event fires for it.
            if (askForMissing) {
                button = new Button(composite, SWT.CHECK);
                final boolean initialState = true;
                button.setText(Messages.PDFExportHandler_31);
                button.setToolTipText(Messages.PDFExportHandler_38);
                button.setSelection(initialState);
                userInput.includeMissing = initialState;
                button.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent evt) {
                        userInput.includeMissing = ((Button) evt.widget).getSelection();
                    }
                });
            }
        }
        
        /**
         * Returns the live holder rather than a copy, so the wizard reads whatever the listeners
         * stored last.
         */
        public Header getInput() {
            return userInput;
        }
        
        /**
         * Maps a tip id to its hint text; any unknown id falls back to the page description.
         */
        private String tip(final int id) {
            switch (id) {
            case TIP_LOCATION:
                return Messages.PDFExportHandler_25;
            case TIP_SYSTEMNAME:
                return Messages.PDFExportHandler_26;
            case TIP_IMAGE:
                return Messages.PDFExportHandler_29;
            case TIP_ADDITIONAL:
                return Messages.PDFExportHandler_28;
            default:
                return Messages.PDFExportHandler_11;
            }
        }
        
        /**
         * Sets the hint both as a tooltip and as the page message whenever the control gains
         * focus, so keyboard users see it too.
         */
        private void tooltipify(Control control, final int id) {
            final String tip = tip(id);
            control.setToolTipText(tip);
            control.addFocusListener(new FocusListener() {
                @Override
                public void focusLost(FocusEvent evt) {}
                
                @Override
                public void focusGained(FocusEvent evt) {
                    setMessage(tip);
                }
            });
        }
        
        /**
         * Checked: asks for a bmp, png or jpeg file and stores its path, returning true only if
         * one was chosen. Unchecked: restores the placeholder text, clears the image path and
         * returns false.
         */
        private boolean setPath(boolean set, Text text) {
            if (set) {
                FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
                dialog.setFilterExtensions(new String[] {
                        "*.bmp;*.png;*.jpg;*.jpeg" //$NON-NLS-1$
                });
                String path = dialog.open();
                if (path != null) {
                    text.setText(path);
                    userInput.imagePath = path;
                } else {
                    return false;
                }
                return true;
            } else {
                text.setText(Messages.PDFExportHandler_27);
                userInput.imagePath = null;
                return false;
            }
        }
        
        private void setLocation(String text) {
            // Text longer than the limit is cut to 125 characters plus three dots. A 200-character
            // entry is stored as exactly 128 characters, while text of exactly 128 characters is
            // kept unchanged.
            if (text.length() > SHORT_LIMIT) {
                setMessage(String.format(Messages.PDFExportHandler_30, SHORT_LIMIT), IMessageProvider.WARNING);
                userInput.location = text.substring(0, SHORT_LIMIT - 3) + '.'
                            + '.' + '.';
            } else if (0 == text.length()) {
                // Empty input is stored as null, so setupHeader leaves the location key unset. A
                // warning replaces the hint.
                setMessage(Messages.PDFExportHandler_32, IMessageProvider.WARNING);
                userInput.location = null;
            } else {
                // Restores the normal hint once the input is valid again, clearing an earlier
                // warning.
                setMessage(tip(TIP_LOCATION));
                userInput.location = text;
            }
        }
        
        private void setSystemName(final String text) {
            if (text.length() > SHORT_LIMIT) {
                setMessage(String.format(Messages.PDFExportHandler_33, SHORT_LIMIT), IMessageProvider.WARNING);
                // Same rule as the location: over 128 characters becomes 125 characters plus three
                // dots, and empty becomes null with a warning.
                userInput.systemName = text.substring(0, SHORT_LIMIT - 3) + '.' + '.' + '.';
            } else if (0 == text.length()) {
                setMessage(Messages.PDFExportHandler_35, IMessageProvider.WARNING);
                userInput.systemName = null;
            } else {
                setMessage(tip(TIP_SYSTEMNAME));
                userInput.systemName = text;
            }
        }
        
        private void setAdditionalInfo(final String text) {
            // Uses the longer limit of 255: a 300-character text becomes 252 characters plus three
            // dots. Unlike the short fields, empty input is accepted silently as null.
            if (text.length() > LONG_LIMIT) {
                setMessage(String.format(Messages.PDFExportHandler_36, LONG_LIMIT), IMessageProvider.WARNING);
                userInput.additional = text.substring(0, LONG_LIMIT - 3) + '.' + '.' + '.';
            } else {
                if (0 == text.length()) {
                    userInput.additional = null;
                } else {
                    userInput.additional = text;
                }
                setMessage(tip(TIP_ADDITIONAL));
            }
        }
        
        /**
         * Tip ids only need to be distinct values that tip can switch on.
         */
        private static final int TIP_LOCATION = 1;
        private static final int TIP_SYSTEMNAME = 2;
        private static final int TIP_ADDITIONAL = 3;
        private static final int TIP_IMAGE = 4;
        private static final int SHORT_LIMIT = 128;
        private static final int LONG_LIMIT = 255;
        
        /**
         * Shared by the text, checkbox and file dialog listeners and read by the wizard at finish.
         */
        private Header userInput = new Header();
        private boolean askForMissing = false;
    }
    
    /**
     * Plain holder for the page input; a null field means the value was not given.
     */
    private static class Header {
        public String location;
        public String systemName;
        public String additional;
        public String imagePath;
        public boolean includeMissing;
    }
    
}
