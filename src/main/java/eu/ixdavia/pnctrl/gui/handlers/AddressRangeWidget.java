package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.RecentAddresses;
import eu.ixdavia.pnctrl.app.RecentAddresses.AddressPair;
import eu.ixdavia.pnctrl.gui.handlers.AddressRangeWidgets.AddressRangeCheck;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Address.AddressFormatException;
import eu.ixdavia.pnctrl.model.Address.AddressType;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.Iface.AddressNotAvailableException;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

/**
 * One range row: a start combo, an end combo and a delete button. It keeps pair in step with the
 * combos and reports every change to the group.
 */
public class AddressRangeWidget {
	
	private static final AddressRangeCheck WRONG_FORMAT = new AddressRangeCheck(
			false, Messages.IdentifyDialog_17);

	private static final AddressRangeCheck NO_START_SET = new AddressRangeCheck(
			false, Messages.IdentifyDialog_19);

	private static final AddressRangeCheck NO_END_SET = new AddressRangeCheck(
			false, Messages.IdentifyDialog_20);
	
	/**
	 * Allocated once and shared by all rows. GOOD_WHITE is a system colour and needs no
	 * allocation.
	 */
	private static final Color EVIL_PINK = new Color(Display.getDefault(), new RGB(255, 163, 163));
	
	private static final Color GOOD_WHITE = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

	private final AddressRangeWidgets group;
	
	// combos to enter addresses
	private Combo startCombo;
	private Combo endCombo;
	// the X button to remove an address range entry (if ther are more than one)
	private Button deleteButton;
	
	// (null-ed) addresses selected with the combos
	private final AddressPair pair = new AddressPair(null, null);
	// if something cannot be parsed to an address then this gets true 
	private boolean formatError = false;

	/**
	 * 
	 * @param group
	 * @param parent
	 */
	public AddressRangeWidget(
			final AddressRangeWidgets group,
			final Composite parent) {
		
		this.group = group;

		// Spans two of the parent's three grid columns, so the delete button created below lands
		// in the third. FillLayout gives both combos equal width.
		final Composite dividedByTwo = new Composite(parent, SWT.NONE);
		dividedByTwo.setBackground(parent.getBackground());
		final GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.horizontalSpan = 2;
		dividedByTwo.setLayoutData(gdata);
		
		final FillLayout layout = new FillLayout(SWT.HORIZONTAL);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 5;
		dividedByTwo.setLayout(layout);
		
		startCombo = new Combo(dividedByTwo, SWT.DROP_DOWN);
		endCombo = new Combo(dividedByTwo, SWT.DROP_DOWN);
		// Stays disabled until a start address has been parsed or picked from the list.
		endCombo.setEnabled(false);

		deleteButton = new Button(parent, SWT.FLAT);
		deleteButton.setText("X"); //$NON-NLS-1$
		deleteButton.setToolTipText(Messages.AddressRangeWidget_1);
		// Hidden until update() sees more than one row.
		deleteButton.setVisible(false);
		deleteButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				deleteItself();

			}
		});

		prepareAddressSelectionLogic();
	}
	
	public AddressPair getAddresses() {
		return pair;
	}

	/**
	 * Returns the first failing check, and format errors win. It also recolours the combos, except
	 * when the start is missing.
	 */
	public AddressRangeCheck isValid(final List<AddressRangeWidget> domain) {
		
		if(formatError) {
			return WRONG_FORMAT;
		}
		
		if(null == pair.start) {
			return NO_START_SET;
		}
		
		if(null == pair.end) {
			markAsInvalid(false, true);
			return NO_END_SET;
		}
		
		// some checks for validity
		// start and end must have the same first byte
		if(pair.start.getBytes()[0] != pair.end.getBytes()[0] ) {
			
			// try to determine the count of addresses
			final byte[] startBytes = pair.start.getBytes();
			final byte[] endBytes = pair.end.getBytes();
			
			final long endValue = ((long) (endBytes[0] & 0xff) << 24) | ((endBytes[1] & 0xff) << 16) | ((endBytes[2] & 0xff) << 8) | (endBytes[3] & 0xff);
			final long startValue = ((long) (startBytes[0] & 0xff) << 24) | ((startBytes[1] & 0xff) << 16) | ((startBytes[2] & 0xff) << 8) | (startBytes[3] & 0xff);
			long addressCount = startValue - endValue;
			addressCount = addressCount < 0 ? -addressCount : addressCount;
			
			markAsInvalid(true, true);
			return new AddressRangeCheck(
					false, 
					String.format(Messages.IdentifyDialog_21 +
								  Messages.IdentifyDialog_22,
							addressCount
							));
		}
		
		markAsInvalid(false, false);

		return AddressRangeCheck.OK;
	}
	

	/**
	 * Re-runs the start combo's key handling with a synthetic ESC. It also shows the delete button
	 * only while more than one row exists.
	 */
	public void update(final List<AddressRangeWidget> domain) {
		
		// fire an ESC key event on the start combo so that it checks again
		final Event generic = new Event();
		generic.keyCode = SWT.ESC;
		generic.type = SWT.KeyDown;
		generic.stateMask = 27;
		generic.character = SWT.ESC;
		generic.count = 1;
		
		try {
			// as we changed the layout/structure of the parent dialog we should revalidate by casting the KeyUp event onto these
			startCombo.notifyListeners(SWT.KeyUp, generic);
		}
		catch (final NullPointerException npe) {
			npe.printStackTrace();
		}
		
		// if there is more than one range entry it may be deleted
		deleteButton.setVisible(domain.size() > 1);		
	}

	/**
	 * Each flag colours its combo on its own: true paints it pink, false paints it white.
	 */
	public void markAsInvalid(final boolean start, final boolean end) {
		
		startCombo.setBackground(start ? EVIL_PINK : GOOD_WHITE);
		endCombo.setBackground(end ? EVIL_PINK : GOOD_WHITE);
	}

	private void prepareAddressSelectionLogic() {

		final Addresses addresses = new Addresses(group.getContext());

		// --- START combo ---
		final String[] startItems = addresses.getStartComboItems();
		
		/// The flag is used to ignore the text which was prefilled inside the combo
		/// as well as tracking the changing text so that the user can
		/// cancel once started typing.
		class StringContener { public String label; public boolean ignore;};
		// label is the text of the last list pick and stays empty until one is made, which turns
		// off the ESC/TAB restore. ignore starts true, so the first modify event is skipped.
		final StringContener comboText = new StringContener();
		comboText.label = ""; comboText.ignore = true;
		
		// With no recent or suggested ranges, a single empty item and zero visible rows leave the
		// drop-down blank.
		if(0 == startItems.length) {
			startCombo.add(""); //$NON-NLS-1$
			startCombo.setToolTipText(Messages.IdentifyDialog_13);
			startCombo.setVisibleItemCount(0);
		}
		else {
			startCombo.setItems(startItems);
			startCombo.setToolTipText(Messages.IdentifyDialog_14);
		}
		
		startCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				startAddressSelected(addresses);
				// Read after startAddressSelected, so it holds the text set there: the start
				// address alone, or "" for a header.
				comboText.label = startCombo.getText();
			}
		});
		startCombo.addKeyListener(new KeyListener() {
			
			@Override
			public void keyReleased(final KeyEvent event) {
				// ESC key will restore the original label of the prefilled combo
				if(SWT.ESC == event.keyCode && !comboText.label.isEmpty()) {
					// Set before setText. While the text still shows the pick, the modify event it
					// fires is skipped and the picked range stays; typed text is replaced by the
					// label, which that event parses again, so pair matches what is shown.
					comboText.ignore = comboText.label.equals(startCombo.getText());
					startCombo.setText(comboText.label);
				}
			}
			
			@Override
			public void keyPressed(final KeyEvent event) {
				// TAB will replace the dummy text with the original suggestion
				if(SWT.TAB == event.keyCode && !comboText.label.isEmpty()) {
					comboText.ignore = comboText.label.equals(startCombo.getText());
					startCombo.setText(comboText.label);
				}
			}
		});
		startCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(final ModifyEvent event) {
				
				final String text = startCombo.getText();
				
				// Swallows exactly one modify event after an ESC/TAB restore of an unchanged pick or
				// at start.
				if(comboText.ignore) {
					comboText.ignore = false;
				}
				else if(text.length() > 5) {

					// the usr did enter the start address by hand <end> will be asummed later
					enterStartAddress(addresses);
				}
				else {
					
					// A cleared start is missing, not wrongly formatted.
					formatError = false;
					pair.start = null;
					pair.end = null;
					endCombo.setEnabled(false);
					group.notifyChanged();
				}
				
			}
		});

		// --- END combo ---
		endCombo.setToolTipText(Messages.IdentifyDialog_15);
		endCombo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// the usr selected one of the suggested addresses
				endAddressSelected();
			}
		});
		endCombo.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(final ModifyEvent event) {
				
				final String text = endCombo.getText();
				// Same five-character threshold as the start combo, but only the end is cleared.
				if(text.length() > 5) {
					enterEndAddress();
				}
				else {
					
					formatError = false;
					pair.end = null;
					group.notifyChanged();
				}
				
			}
		});
	}
	
	/**
	 * Parses and stores an address entered within the END combo.
	 */
	private void enterEndAddress() {
		
		// A parse failure clears the end and sets formatError, so isValid reports WRONG_FORMAT.
		try {
			final Address endAddress = Address.fromString(AddressType.IP4, endCombo.getText());
			
			formatError = false;
			pair.end = endAddress;
			group.notifyChanged();
		}
		catch (final AddressFormatException afe) {
			formatError = true;
			pair.end = null;
			group.notifyChanged();
		}
	}
	
	/**
	 * Puts the selected IP into the END combo.
	 */
	private void endAddressSelected() {
		
		final String text = endCombo.getItem(endCombo.getSelectionIndex());
		try {
			pair.end = Address.fromString(AddressType.IP4, text);
			group.notifyChanged();
		}
		catch (final AddressFormatException afe) {
			pair.end = null;
			group.notifyChanged();
		}
	}
	
	/**
	 * Puts the selected IP into the START combo.
	 * 
	 * @param adds
	 */
	private void startAddressSelected(final Addresses adds) {

		// The local pair shadows the field, so the row's own state is written through this.pair.
		// forSelection returns null for header rows.
		final AddressPair pair = adds.forSelection(startCombo.getSelectionIndex());
		if(null == pair) {
			// a header line was selected
			this.pair.start = null;
			this.pair.end = null;
			startCombo.setText(""); //$NON-NLS-1$
		}
		else {
			this.pair.start = pair.start;
			this.pair.end = pair.end;
			// This setText re-enters the start modify listener, which can reset this.pair.end to
			// the start. Setting the end combo's text last restores the chosen end through its own
			// listener.
			startCombo.setText(pair.start.toString());
			endCombo.setEnabled(true);
			endCombo.setItems(adds.createEndSuggestions(pair.end));
			endCombo.setText(pair.end.toString());
			endCombo.select(0);
		}
		
		group.notifyChanged();
	}
	
	/**
	 * Parses and stores an address entered within the START combo.
	 * @param adds 
	 */
	private void enterStartAddress(final Addresses adds) {
		try {
			
			// TODO: only IPV4 Address support
			final Address address = Address.fromString(AddressType.IP4, startCombo.getText());
			
			formatError = false;
			
			// A separate Address built from the start's bytes, so a typed start alone forms a
			// one-address range.
			final Address endAddress = new Address(
					AddressType.IP4,
					address.getBytes());
			
			this.pair.start = address;
			this.pair.end = endAddress;
			
			// reinit the end address combo
			final Combo endCombo = this.endCombo; 
			
			endCombo.setEnabled(true);
			
			group.notifyChanged();

			endCombo.setItems(adds.createEndSuggestions(endAddress));
			
			endCombo.select(0);
			// Set after the items, so the end combo shows the start text; its modify listener then
			// parses it into pair.end.
			endCombo.setText(startCombo.getText());
		}
		catch (final AddressFormatException e) {
			
			formatError = true;

			this.pair.start = null;
			this.pair.end = null;
			this.endCombo.setEnabled(false);
			
			group.notifyChanged();
		}
	}

	/**
	 * Disposing the combos' composite removes both combos. The button sits in the grid parent and
	 * is disposed on its own before the group drops this row.
	 */
	private void deleteItself() {
		
		// remove this range
		startCombo.getParent().dispose();
		deleteButton.dispose();

		group.rangeDeleted(this);
	}
	
	/**
	 * Tries to guess some reasonable strings for the START and END combo.
	 *
	 */
	public static class Addresses {
		
		/** All these old (recent) addresses! */
		private final AddressPair[] recent;
		/** All these suggested addresses! */
		private AddressPair[] suggestions;
		
		/// starting index of recents in the combo box
		private int recentsComboIdx = -1;
		/// starting index of suggestions in the combo box
		private int suggestionsComboIdx = -1;
		
		/**
		 * Recent ranges come from RecentAddresses. A single suggestion is derived from the local
		 * interface address, but only when it is 4 bytes long. suggestions is never left null.
		 */
		public Addresses(final Context context) {
			
			final RecentAddresses recents = new RecentAddresses();
			recent = recents.getAll();
			
			// try to get the address of the own interface
			final Iface iface = Application.INSTANCE.getDController().getIface();
			if(null != iface) {
				try {
					final byte[] addbytes = iface.getNetworkAddress();
					
					if(null != addbytes && addbytes.length == AddressType.IP4.getLength()) {
						// we will need the address and mask to prepare an address range for IP scanning
						final Address myIpAddress = new Address(AddressType.IP4, addbytes);
						suggestions = getSuggestionsForAddress(myIpAddress);
					}
					else {
						suggestions = new AddressPair[0];
					}
				}
				catch (AddressNotAvailableException exc) {
					suggestions = new AddressPair[0];
				}
			}
			else {
				suggestions = new AddressPair[0];
			}
		}
		
		/**
		 * Item order is: recents header, recents, suggestions header, suggestions. An empty
		 * section gets no header. For example, 2 recents and 1 suggestion give 5 items,
		 * recentsComboIdx 0 and suggestionsComboIdx 3. Call this before forSelection.
		 */
		public String[] getStartComboItems() {

			int len = 0;

			if(recent.length > 0) {
				recentsComboIdx = 0;
				len += 1 + recent.length;
			}
			
			if(suggestions.length > 0) {
				suggestionsComboIdx = len;
				len += 1 + suggestions.length;
			}
			
			final String[] items = new String[len];
			len = 0;
			
			if(recent.length > 0) {
				items[len++] = Messages.IdentifyDialog_23;
			}

			for (int i=0; i<recent.length; ++i) {
				items[len++] = recent[i].start.toString() + " - " + recent[i].end.toString(); //$NON-NLS-1$
			}
			
			if(suggestions.length > 0) {
				items[len++] = Messages.IdentifyDialog_25;
			}
			
			for (int i=0; i<suggestions.length; ++i) {
				items[len++] = suggestions[i].start.toString() + " - " + suggestions[i].end.toString(); //$NON-NLS-1$
			}
			
			return items;
		}
		
		/**
		 * A header index, -1 or any out-of-range index yields null. With the indices above, 2
		 * gives recent[1], 3 gives null and 4 gives suggestions[0].
		 */
		public AddressPair forSelection(final int index) {
			
			if(index > recentsComboIdx && recentsComboIdx > -1) {
				final int relidx = index - recentsComboIdx - 1;
				if(relidx < (recent.length)) return recent[relidx];
			}
			if(index > suggestionsComboIdx && suggestionsComboIdx > -1) {
				final int relidx = index - suggestionsComboIdx - 1;
				if(relidx < (suggestions.length)) return suggestions[relidx];
			}
			
			return null;
		}
		
		private AddressPair[] getSuggestionsForAddress(final Address myIpAddress) {
			
			// calculate the default mask for this address
			final Address mask = IPParameters.getDefaultMask(myIpAddress);
			if(!IPParameters.ZERO_IP.equals(mask)) {
				final byte[] maskBytes = mask.getBytes();
				final byte[] myAbytes = myIpAddress.getBytes();
				final byte[] startAbytes = new byte[] {
						(byte) (maskBytes[0] & myAbytes[0]),
						(byte) (maskBytes[1] & myAbytes[1]),
						(byte) (maskBytes[2] & myAbytes[2]),
						(byte) (maskBytes[3] & myAbytes[3])
				};
				final byte[] endAbytes = new byte[] {
						(byte) (0 == maskBytes[0] ? 255 : myAbytes[0]),
						(byte) (0 == maskBytes[1] ? 255 : myAbytes[1]),
						(byte) (0 == maskBytes[2] ? 255 : myAbytes[2]),
						(byte) (0 == maskBytes[3] ? 255 : myAbytes[3])
				};

				// skip the network address at the start
				// and the broadcast address at the end
				startAbytes[3]++;
				// Byte arithmetic wraps: 255 is stored as -1 and becomes -2, which reads back as
				// 254.
				endAbytes[3]--;
				
				return new AddressPair[] { new AddressPair(
						new Address(AddressType.IP4, startAbytes),
						new Address(AddressType.IP4, endAbytes)) };
			}

			// no mask at all could be determined we cannot suggest subnet ranges
			return new AddressPair[0];
		}

		private String[] createEndSuggestions(final Address initAddress) {
			
			final Address mask = IPParameters.getDefaultMask(initAddress);
			if(!IPParameters.ZERO_IP.equals(mask)) {
				
				final byte[] maskBytes = mask.getBytes();
				final byte[] initAbytes = initAddress.getBytes();
				
				final byte[] endAbytes = new byte[] {
						(byte) (0 == maskBytes[0] ? 255 : initAbytes[0]),
						(byte) (0 == maskBytes[1] ? 255 : initAbytes[1]),
						(byte) (0 == maskBytes[2] ? 255 : initAbytes[2]),
						(byte) (0 == maskBytes[3] ? 255 : initAbytes[3])
				};

				// set it to one below the broadcast address
				endAbytes[3]--;
			

				final Address subnetEnd = new Address(AddressType.IP4, endAbytes);
				if(!subnetEnd.equals(initAddress)) {
					return new String[] {
							initAddress.toString(),
							subnetEnd.toString()
					};
				}
			}
			
			return new String[] { initAddress.toString() };
		}
	}
}
