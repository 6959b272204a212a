/*
 * Shows read-only details of the current selection in a scrollable group. Listeners registered
 * with the SelectionService rebuild the group each time a Device or SearchUnsuccessful selection
 * changes, and a null selection restores the empty message. Each rebuild disposes all children,
 * sets a fresh layout, adds label/value rows and then fires a Resize on the scrolled parent so its
 * minimum size is recomputed. The selection field is shared by both listeners to skip rebuilding
 * for the same device.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.mapping.AddressPropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.OrganizationIPMapping;
import eu.ixdavia.pnctrl.gui.mapping.PropertyMapping;
import eu.ixdavia.pnctrl.gui.mapping.PropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.VendorIDMapping;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.SearchUnsuccessful;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/***
 * This is a properties view. When no device is selected, it shows an empty
 * window. Upon device selection, the properties of the device are shown
 * instead.
 */

public class PropertiesView {
	/**
	 * Row order for non-ARP devices; each property gives one label/value row.
	 */
	private static final DataObject.Property<?>[] PROPS = new DataObject.Property<?>[] {
		Device.MAC,
		Device.STATIONNAME,
		Device.ALIASNAME,
		Device.DEVICEID,
		Device.VENDOR,
		Device.DEVICEROLE,
		Device.IPPARAM
	};
	/**
	 * Width hint in pixels for every label column.
	 */
	private final static int LABELW = 100;

	private final Context context;

	private Device selection;

	public PropertiesView(Context parent) {
		// A child context, so anything this view sets stays local and does not leak into the
		// window context.
		this.context = parent.createChild();
	}

	public void createContents(Composite parent) {
        VendorIDMapping.INSTANCE.init();
		parent.setLayout(new FillLayout());
		final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);

		final Group group = new Group(scrolled, SWT.BORDER);
		// Recomputing the minimum size from the group's preferred size is what makes the vertical
		// scrollbar appear when the rows are taller than the viewport.
		scrolled.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent event) {
				scrolled.setMinSize(group.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});
		scrolled.setContent(group);
		group.setText(Messages.propertiesView0);

		setEmpty(group);
		context.get(SelectionService.class).getSelections(Device.class)
				.addSelectionListener(new SelectionListener<Device>() {
					@Override
					public void selectionChanged(Device newSelection) {
						// Compared by identity, so reselecting the same Device object does not
						// rebuild the form.
						if (selection == newSelection) {
							return;
						}
						selection = newSelection;
						if (newSelection == null) {
							setEmpty(group);
						} else {
							show(group, newSelection);
						}
					}
				});
		context.get(SelectionService.class).getSelections(SearchUnsuccessful.class)
				.addSelectionListener(new SelectionListener<SearchUnsuccessful>() {
					@Override
					public void selectionChanged(SearchUnsuccessful newSelection) {
						// Clearing this means that selecting the previously shown device after a
						// search entry fails the identity check and rebuilds the form.
						selection = null;
						if (newSelection == null) {
							setEmpty(group);
						} else {
							show(group, newSelection);
						}
					}
				});
	}

	private void setEmpty(Composite parent) {
		cleanForm(parent);
		parent.setLayout(new FillLayout());
		Label label = new Label(parent, SWT.WRAP);
		label.setText(Messages.propertiesView1);
		parent.layout();
	}

	@SuppressWarnings("unchecked")
	private void show(Composite parent, final Device device) {
		cleanForm(parent);
		parent.setLayout(new GridLayout(2, false));
		// ARP devices get the short MAC, vendor and IPv4 form; all others list every property in
		// PROPS.
		if(DeviceProtocol.ARP.equals(device.getProtocol())) {
			showIpDevice(parent, device);
		} else {
			for (DataObject.Property<?> property : PROPS) {
				Object object = device.get(property);
				// A missing MAC property falls back to the device address, and the row is dropped
				// only when both are null; any other null property still gets a row with empty
				// text.
				if (object == null && property == Device.MAC) {
					object = device.getAddress();
					if (object != null) {
						newEntry(parent, property, object);
					}
				} else {
					newEntry(parent, property, object);
				}
			}
		}
		parent.layout();
		// The parent is the ScrolledComposite, so this synthetic Resize runs its control listener
		// and updates the minimum size for the new rows.
		parent.getParent().notifyListeners(SWT.Resize, null);
	}

	private void show(Composite parent, final SearchUnsuccessful missing) {
		cleanForm(parent);
		parent.setLayout(new GridLayout(2, false));

		newLabel(parent, Messages.PropertiesView_2);
		newText(parent, missing.getStationName());

		newLabel(parent, Messages.PropertiesView_3);
		final Text countText = newText(parent, Integer.toString(missing.getSearchCount()));

		final SearchUnsuccessful.SearchEventListener listener = new SearchUnsuccessful.SearchEventListener() {
			@Override
			public void searchChanged(SearchUnsuccessful search) {
				if (!countText.isDisposed()) {
					// asyncExec queues the update on the display thread instead of touching the
					// widget from the caller's thread.
					countText.getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							// Another selection may have disposed the text since this was queued.
							if (!countText.isDisposed()) {
								countText.setText(Integer.toString(missing.getSearchCount()));
							}
						}
					});
				}
			}
		};
		missing.addListener(listener);
		// The text is disposed when cleanForm runs for the next selection, so the search listener
		// is removed together with the form.
		countText.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				missing.removeListener(listener);
			}
		});

		parent.layout();
		parent.getParent().notifyListeners(SWT.Resize, null);
	}

	private void showIpDevice(Composite parent, Device device) {
		Address mac = device.getAddress();
		if (mac != null) {
			newEntry(parent,Device.MAC,mac);
			newLabel(parent, Messages.PropertiesView_1);
			ouiWidget(parent, mac);
		}

		IPParameters ips = device.getIPParams();
		if (null != ips && null != ips.getAddress()) {
			Address ip4 = ips.getAddress();
			newLabel(parent, Messages.PropertiesView_0);
			// The widget is built from the address alone, with no property; it is read-only like
			// the other rows.
			AddressPropertyWidget widget = new AddressPropertyWidget(null, ip4);
			widget.create(parent, SWT.READ_ONLY, true);
		}
	}

	private void ouiWidget(Composite parent, Address mac) {
		final Text text = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// The vendor name is looked up from the MAC address.
		String name = OrganizationIPMapping.GET_INSTANCE().get(mac);
		text.setText(name);
	}

	/**
	 * Only the children are disposed; the caller sets a new layout on the same composite
	 * afterwards.
	 */
	private void cleanForm(Composite form) {
		for (Control control : form.getChildren()) {
			control.dispose();
		}
	}

	private void newLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		GridData data = new GridData();
		data.widthHint = LABELW;
		label.setLayoutData(data);
	}

	private void newEntry(Composite parent, DataObject.Property property, Object value) {
		newLabel(parent, property.getName());
		PropertyWidget widget = PropertyMapping.get(property, false, false);
		// A mapped widget is used only when there is a value; otherwise a plain read-only text
		// shows toString() or an empty string.
		if (widget != null && value != null) {
			widget.create(parent, SWT.READ_ONLY, true);
			widget.setValue(value);
			if (widget.getControl() instanceof Composite) {
				for (Control ctrl : ((Composite) widget.getControl()).getChildren()) {
					// SWT.READ_ONLY does not apply to buttons and combos nested inside a composite
					// widget, so they are disabled here to keep the row non-editable.
					if (ctrl instanceof Button || ctrl instanceof Combo) {
						ctrl.setEnabled(false);
					}
				}
			}
		} else {
			Text text = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
			if (value != null) {
				text.setText(value.toString());
			} else {
				text.setText("");
			}
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	}

	private Text newText(Composite parent, String text) {
		Text widget = new Text(parent, SWT.BORDER | SWT.READ_ONLY);
		widget.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		widget.setText(text);
		return widget;
	}
}
