/*
 * Lets the user pick a vendor ID from the names VendorIDMapping holds, narrowing the list as text
 * is typed into the filter field. fillList rebuilds the visible rows and the parallel displayedIDs
 * list together, so a row index maps straight to an ID. Selecting a row stores its ID in vendorID
 * and enables OK, while every rebuild disables OK again, so the choice has to come from the rows
 * currently shown. Callers open the dialog and read getVendorID once it returns OK.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.gui.handlers.Dialogs;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class VendorIDDialog extends Dialog {
	
	/**
	 * Stays 0 until a row is selected; each later selection overwrites it.
	 */
	private int vendorID = 0;
	private Text filterText;
	private List vendorsList;
	private Button okButton;
	/**
	 * Holds the ID shown on each row of vendorsList, in the same order, so row i of the list
	 * widget belongs to displayedIDs.get(i).
	 */
	private final java.util.List<Integer> displayedIDs = new ArrayList<>();

	public VendorIDDialog(final Shell parentShell) {
		super(parentShell);
	}
	
	public int getVendorID() {
		return vendorID;
	}
	
	@Override
	protected Control createDialogArea(final Composite parent) {
		getShell().setText(Messages.VendorIDDialog_0);
		
		final Composite area = new Composite(parent, SWT.NONE);
		Dialogs.setDialogSize(area, SWT.DEFAULT, SWT.DEFAULT);		
    	area.setLayout(new GridLayout(1, false));
    	
    	filterText = new Text(area, SWT.BORDER | SWT.SINGLE);
    	filterText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    	
    	vendorsList = new List(area, SWT.V_SCROLL | SWT.SINGLE);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.heightHint = 400;
		vendorsList.setLayoutData(data);
		
		// The list is filled before the button bar exists, since JFace builds the dialog area
		// first; that is why fillList checks okButton for null.
		fillList();
		filterText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				fillList();
			}
		});
		
		vendorsList.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selected row index is turned into a vendor ID through displayedIDs.
				final int idx = vendorsList.getSelectionIndex();
				if(0 <= idx && idx <= displayedIDs.size()) {
					vendorID = displayedIDs.get(idx);
					okButton.setEnabled(true);
				} else {
					okButton.setEnabled(false);
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		vendorsList.addMouseListener(new MouseAdapter() {
						
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// A double-click closes the dialog as if OK were pressed, returning the current
				// vendorID, while OK is enabled by a selected row.
				if (okButton.isEnabled()) {
					okPressed();
				}
			}
		});
		
		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
	
		// OK is the default button but starts disabled until a row is selected.
		okButton = createButton(parent, IDialogConstants.OK_ID, Dialogs.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, Dialogs.CANCEL_LABEL, false);
        okButton.setEnabled(false);

	}
	
	private void fillList() {
		// Matching is case-insensitive because both the filter and each vendor name are
		// lowercased, so "ab" keeps a name containing "Abc"; an empty filter keeps every entry.
		final String filter = filterText.getText().toLowerCase();
		// getSortedIDList returns only the IDs already loaded by VendorIDMapping.init; this method
		// does not load the map before asking for them.
		final java.util.List<Integer> idList = VendorIDMapping.INSTANCE.getSortedIDList();

		if(okButton != null) {
			okButton.setEnabled(false);			
		}
		
		// Rows and IDs are cleared together so the two lists stay aligned.
		vendorsList.removeAll();
		displayedIDs.clear();
		
		for(Integer id : idList) {
			final String manuf = VendorIDMapping.INSTANCE.getString(id);
			final String manuflower = manuf.toLowerCase();
			
			if(!"".equals(filter)) {
				// text is filtered
				if(!manuflower.contains(filter)) {
					continue;
				}
			}
			
			// Each row shows the ID as four hex digits, two spaces and then the name, so ID 42
			// becomes "0x002A" followed by its name.
			vendorsList.add(String.format("0x%04X  %s", id, manuf));
			displayedIDs.add(id);
		}
	}
}
