/*
 * Builds a three-column grid of start/end IP range rows with an add button below it, and checks
 * the ranges entered. Each row reports its edits through notifyChanged, which forwards them to the
 * dialog. The dialog can then call isValid, which first runs each row's own check and then
 * compares every pair of rows for overlap. Adding or deleting a row changes the list, refreshes
 * every row so delete buttons show only while more than one row exists, and lays the dialog out
 * again.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.RecentAddresses.AddressPair;
import eu.ixdavia.pnctrl.model.Address;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class AddressRangeWidgets {

	/**
	 * Once the list holds this many rows, addRange hides the add button; rangeDeleted shows it
	 * again.
	 */
	private static final int MAX_RANGES_COUNT = 42;
	
	/** all range entry widgets */
	private final List<AddressRangeWidget> widgets = new ArrayList<AddressRangeWidget>();
	private final IdentifyDialog dialog;
	private final Composite composite;
	private final Button addAnotherRangeButton;
	private final Context context;

	public AddressRangeWidgets(
			final IdentifyDialog dialog,
			final Composite parent,
			final Context context) {

		this.dialog = dialog;
		this.context = context;

		// create a group of the widgets for the ADD/REMOVE range buttons
		composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		composite.setLayoutData(gridData);
		
		// works great to automatically resize the widget according to its parents size
		final GridLayout grid = new GridLayout(3, false);
		grid.marginRight = 0;
		grid.marginLeft = 0;
		grid.marginBottom = 10;
		grid.marginTop = 10;
		composite.setLayout(grid);
		
		// some info
		createLabel(composite, Messages.IdentifyDialog_9, true);
		createLabel(composite, Messages.IdentifyDialog_10, true);
		createLabel(composite, "", false); //$NON-NLS-1$
		
		// create the first entry widget
		final AddressRangeWidget firstOne = new AddressRangeWidget(this, composite);
		widgets.add(firstOne);
		
		// the add range button
		addAnotherRangeButton = new Button(parent, SWT.PUSH);
		addAnotherRangeButton.setText(Messages.AddressRangeWidgets_1);
		addAnotherRangeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				addRange();
			}
		});
		addAnotherRangeButton.setBackground(parent.getBackground());

		// notify the dialog that it should adapt its size
		parent.getParent().notifyListeners(SWT.Resize, null);
		
		// now the first element looks pretty
		firstOne.update(widgets);
	}
	
	/**
	 * The array holds each row's own pair object, in list order, so later edits show up in it.
	 * Start or end may be null while a row is incomplete, so check isValid first.
	 */
	public AddressPair[] getRanges() {
		final AddressPair[] pairs = new AddressPair[widgets.size()];
		int idx = 0;
		
		for (final AddressRangeWidget widget : widgets) {
			pairs[idx++] = widget.getAddresses();
		}
		
		return pairs;
	}

	public AddressRangeCheck isValid() {
		
		// check every range widget and give some hints to the user if something was wrong
		int idx = 1;
		for (final AddressRangeWidget widget : widgets) {
			
			final AddressRangeCheck check = widget.isValid(widgets);
			if(!check.isOk)
				return new AddressRangeCheck(false,
						String.format(
								Messages.AddressRangeWidgets_2,
								idx) + check.userAssistanceText);
			++idx;
		}
		
		// check for overlapping ranges
		int idxA = 0;
		for (final AddressRangeWidget widget : widgets) {
			int idxB = 0;
			
			++idxA;
			
			for(final AddressRangeWidget other : widgets) {
				++idxB;
				
				if(other != widget) {
					
					final AddressPair thisPair = widget.getAddresses();
					final AddressPair otherPair = other.getAddresses();
					
					// the address must be in the range (a.int>b.int and a.int<c.int)
					final boolean astart_GEq_bstart = (0 <= compare(thisPair.start, otherPair.start));
					final boolean astart_LEq_bend = (0 >= compare(thisPair.start, otherPair.end));
					
					final boolean aend_GEq_bstart = (0 <= compare(thisPair.end, otherPair.start));
					final boolean aend_LEq_bend = (0 >= compare(thisPair.end, otherPair.end));
					
					if(	(astart_GEq_bstart && astart_LEq_bend) || 
						(aend_GEq_bstart && aend_LEq_bend)        ) {
						
						// there is an overlap
						widget.markAsInvalid(true, true);
						other.markAsInvalid(true, true);
						return new AddressRangeCheck(
								false,
								String.format(
										Messages.AddressRangeWidgets_3,
										idxA, idxB));
					}
					
				}
			}
		}

		return AddressRangeCheck.OK;
	}

	private int compare(final Address a, final Address b) {
		final byte[] aBytes = a.getBytes();
		final byte[] bBytes = b.getBytes();
		
		for (int i=0; i<aBytes.length; ++i) {
			
			final int diff = (0xff & aBytes[i]) - (0xff & bBytes[i]);
			
			if (0 != diff)
				return diff;
		}
		
		return 0;
	}

	public void notifyChanged() {
		
		dialog.notifyChanged();
	}
	
	public void rangeDeleted(final AddressRangeWidget widget) {
	
		// The row has already disposed its own controls before calling here.
		widgets.remove(widget);
		// without that remove-combo may stay "greyd out"
		updateAll();
		
		// Pack and relayout so the dialog shrinks to the remaining rows.
		composite.pack();
		composite.getParent().layout();
		composite.getParent().getParent().notifyListeners(SWT.Resize, null);
		
		addAnotherRangeButton.setVisible(true);
		dialog.notifyChanged();
	}
	
	public Context getContext() {
		return context;
	}
	
	private void createLabel(final Composite parent, final String text, final boolean expand) {
		final Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setBackground(parent.getBackground());
		if (expand) {
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	}

	/**
	 * Once the button is pressed a new range widget is appended to the UI.
	 */
	private void addRange() {


		// The new row's controls are appended to the same grid, so rows on screen follow list
		// order.
		final AddressRangeWidget widget = new AddressRangeWidget(this, composite);
		widgets.add(widget);
		
		composite.pack();
		composite.getParent().layout();
		composite.getParent().getParent().notifyListeners(SWT.Resize, null);
		
		// After this runs, the earlier rows show their delete buttons too.
		updateAll();
		
		if(widgets.size() >= MAX_RANGES_COUNT) {
			addAnotherRangeButton.setVisible(false);
		}
		dialog.notifyChanged();
	}

	private void updateAll() {
		
		for (final AddressRangeWidget widget : widgets) {
			widget.update(widgets);
		}
	}
	
	/**
	 * Immutable result of a check. OK is shared and has empty text.
	 */
	public static class AddressRangeCheck {
		public static final AddressRangeCheck OK = new AddressRangeCheck(true, ""); //$NON-NLS-1$
		public final boolean isOk;
		public final String userAssistanceText;
		
		public AddressRangeCheck(final boolean isOk, final String userAssistanceText) {
			this.isOk = isOk;
			this.userAssistanceText = userAssistanceText;
		}
	}

}
