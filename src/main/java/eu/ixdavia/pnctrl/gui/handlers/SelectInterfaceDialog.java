package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Lists interfaces as bordered panels, each with its own radio button. selection and index are
 * written by clicks and read after the dialog closes.
 */
public final class SelectInterfaceDialog extends Dialog {

	private final List<Iface> contents;
	private Iface selection;
	/**
	 * -1 means nothing is chosen yet; OK stays disabled until a choice is made.
	 */
	private int index = -1;
	private Button okButton;
	/**
	 * Clicks before this time are undone so they cannot replace the preselection.
	 */
	private long tooFastForHuman;

	/**
	 * Creates a new select interface dialog with specified list.
	 * @param parentShell The parent shell or null to create a top-level shell
	 * @param ifaces The list of Iface objects to display for a selection.
	 */
	public SelectInterfaceDialog(Shell parentShell, List<Iface> ifaces) {
		super(parentShell);
		this.contents = ifaces;
	}

	/**
	 * Get the Iface that is currently selected.
	 * This value will only make sense after the dialog closes.
	 * @return The selected Iface
	 */
	public Iface getSelection() {
		return this.selection;
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.SelectInterfaceD0);
		Composite area = new Composite(parent, SWT.NONE);
		Dialogs.setDialogSize(area, SWT.DEFAULT, SWT.DEFAULT);
		area.setLayout(new GridLayout());

		Label label = new Label(area, SWT.WRAP);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText(Messages.SelectInterfaceD1); 
		
		final ScrolledComposite scrolled = new ScrolledComposite(area, SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 350;
		scrolled.setLayoutData(gridData);
		scrolled.setExpandVertical(true);
		scrolled.setExpandHorizontal(true);
		scrolled.setLayout(new FillLayout());

		final Composite choices = new Composite(scrolled, SWT.NONE);

		choices.setLayout(new  GridLayout());
		choices.setLayoutData(new GridData(GridData.FILL_BOTH));
		scrolled.setContent(choices);

		// This is the index saved by okPressed last time. If it lies beyond the current list,
		// nothing is preselected and OK starts disabled.
		int previousSelection = Preferences.INSTANCE_SCOPE.get(Preferences.P_IFACE_INDEX).intValue();

		int i = 0;
		for(Iface iface : contents) {
			// preselect the interface chosen last time
			if(i == previousSelection) {
				newRadio(choices, iface, true, i);
				selection = iface;
				index = i;

				if(null != okButton)		// the button bar may not exist yet
					okButton.setEnabled(true);
			} else {
				newRadio(choices, iface, false, i);
			}
			i++;
		}
		tooFastForHuman = System.currentTimeMillis() + 100;	// allow this time overhead before the first mouse click is acknowledged

		choices.pack();
		choices.layout();																	// do initial layout for the layout manager
		scrolled.setMinSize(choices.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		parent.addListener(SWT.Resize, new Listener() {										// keep the scrolled minimum size in sync with the content
			@Override
			public void handleEvent(Event event) {
				Point size = choices.getSize();
				scrolled.setMinSize(scrolled.computeSize(size.x, size.y));
			}
		});

		return area;
	}
	
	private Button newRadio(Composite parent, final Iface iface, boolean preSelect, final int index) {
		// Each radio sits alone in its own panel, so SWT does not group them; the listener below
		// keeps them mutually exclusive by hand.
		final Composite panel = new Composite(parent, SWT.NO_RADIO_GROUP | SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		panel.setLayout(new GridLayout(3, false));
		panel.setLayoutData(gridData);

		final Button radio = new Button(panel, SWT.RADIO);
		
		radio.setSelection(false);
		
		gridData = new GridData();
		// The span of 3 lets the radio stand beside up to three label/text rows: name, description
		// and MAC.
		gridData.verticalSpan = 3;
		radio.setLayoutData(gridData);

		/* Anywhere on the panel you can select the radio button.
		   Clicks arriving too early after opening keep the preselection.
		*/
		final Listener listener = new Listener() {
			@Override
			public void handleEvent(Event event) {
				// During the first 100 ms a click only puts this radio back into its preselected
				// state; selection and index stay as they were.
				if(System.currentTimeMillis() < tooFastForHuman) {
					if(index == SelectInterfaceDialog.this.index) {
						radio.setSelection(true);
					} else {
						radio.setSelection(false);
					}
					return;
				}

				// Clears the radio in every other panel. The cast holds because the choices
				// composite only contains panels.
				for(Control control : parent.getChildren()) {
					for(Control r : ((Composite)control).getChildren()) {
						if(r instanceof Button) {
							if(r != radio) {
								((Button)r).setSelection(false);
							}
						}
					}
				}
				
				radio.setSelection(true);
				
				selection = iface;
				SelectInterfaceDialog.this.index = index;

				okButton.setEnabled(true); // change state of the OK button as well
			}
		};

		radio.addListener(SWT.Selection, listener);

		// retrieve meta data from the interface
		String name = iface.getName();
		String desc = iface.getDescription();

		byte[] mac = null;
		try {
			mac = iface.getHwAddress();
		} catch(Iface.AddressNotAvailableException exc) {
			mac = null;
		}
		// Only 6-byte addresses are shown as MAC; any other length is dropped and the MAC row is
		// left out.
		if(null != mac && 6 != mac.length)
			mac = null;

		if(null != name && !name.isEmpty()) {
			// names starting with a backslash are not shown
			if(!name.startsWith("\\")) { //$NON-NLS-1$
				Label label = new Label(panel, SWT.WRAP);
				label.addListener(SWT.MouseDown, listener);
				label.setText(Messages.SelectInterfaceD2);

				Text text = new Text(panel, SWT.WRAP | SWT.READ_ONLY);
				text.setText(name);
				text.addListener(SWT.MouseDown, listener);
			}
		} else {
			// no name: show the index instead
			Label label = new Label(panel, SWT.WRAP);
			label.addListener(SWT.MouseDown, listener);
			label.setText(Messages.SelectInterfaceD2);

			Text text = new Text(panel, SWT.WRAP | SWT.READ_ONLY);
			text.setText(Integer.valueOf(index).toString());
			text.addListener(SWT.MouseDown, listener);
		}

		if(null != desc && !desc.isEmpty()) {
			Label label = new Label(panel, SWT.WRAP);
			label.setText(Messages.SelectInterfaceD4);
			label.addListener(SWT.MouseDown, listener);

			Text text = new Text(panel, SWT.WRAP | SWT.READ_ONLY);
			text.setText(desc);
			text.addListener(SWT.MouseDown, listener);
		}

		if(null != mac) {
			Label label = new Label(panel, SWT.WRAP);
			label.setText(Messages.SelectInterfaceD5);
			label.addListener(SWT.MouseDown, listener);

			Text text = new Text(panel, SWT.WRAP | SWT.READ_ONLY);
			text.setText(new Address(Address.AddressType.MAC, mac).toString());
			text.addListener(SWT.MouseDown, listener);
		}

		panel.addListener(SWT.MouseDown, listener); 
		
		// setSelection does not fire a Selection event, which is why the preselection also sets
		// selection and index in createDialogArea.
		radio.setSelection(preSelect);
		
		return radio;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, Dialogs.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Dialogs.CANCEL_LABEL, false);
		// JFace builds the button bar after the dialog area, so OK starts enabled exactly when an
		// interface was preselected.
		okButton.setEnabled(null != selection);
	}
	
	@Override
	protected void okPressed() {
		// selection is set here because OK can only be pressed after a choice. The index goes to
		// instance scope and the name to installation scope, and only installation scope is
		// committed here.
		Preferences.INSTANCE_SCOPE.set(Preferences.P_IFACE_INDEX, index);
		Preferences.INSTALLATION_SCOPE.set(Preferences.P_IFACE_NAME, selection.getName());
		Preferences.INSTALLATION_SCOPE.commit();
		super.okPressed();
	}
}
