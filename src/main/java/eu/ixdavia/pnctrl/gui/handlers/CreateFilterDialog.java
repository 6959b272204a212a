/*
 * Builds a dialog in which the user picks device properties from a combo and adds one labelled
 * input row per property to a scrolling panel. Each row's validity listener reruns validate, which
 * keeps OK enabled only while every row holds a valid value and shows the first row's error in the
 * help box. When OK is pressed, each row's property and value are copied into the filter, which
 * callers read through getFilter. JFace builds the dialog area before the button bar, so okButton
 * is only assigned afterwards; validate is reached only from user actions on rows.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.mapping.AssistanceMapping;
import eu.ixdavia.pnctrl.gui.mapping.FocusListener;
import eu.ixdavia.pnctrl.gui.mapping.PropertyMapping;
import eu.ixdavia.pnctrl.gui.mapping.PropertyWidget;
import eu.ixdavia.pnctrl.gui.mapping.ValueValidListener;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * A dialog for creating a {@link Filter}.
 */
public final class CreateFilterDialog extends Dialog {
	
	/**
	 * Used as both the width and height hints of the scrolling row area and the initial size of
	 * the row panel, so the area asks for 400 by 350 pixels.
	 */
	private static final Point DIALOG_SIZE = new Point(400, 350);
	
	private HelpBox help;
	
	/**
	 * Order matters: combo entry i is filled from PROPS[i], and the add button maps the selected
	 * combo index straight back to PROPS[index].
	 */
	private final static DataObject.Property<?>[] PROPS = {Device.ALIASNAME, Device.DEVICEROLE,
			Device.IPPARAM, Device.MAC, Device.STATIONNAME, Device.VENDOR, Device.OPTIONS, Device.DHCPPARAM,
			Device.VENDOR_ID, Device.DEVICE_ID_VALUE};

	private final Filter filter = new Filter();
	
	private Button okButton;
	
	private final List<PropertyWidget<?>> widgets = new ArrayList<PropertyWidget<?>>();
	
	/**
	 * Properties that already have a row; addEntry checks this list so picking the same property
	 * twice adds nothing.
	 */
	private final List<DataObject.Property<?>> choosen = new ArrayList<DataObject.Property<?>>();
	
	/**
	 * Create a new Dialog instance.
	 * @param parentShell The parent shell.
	 */
	public CreateFilterDialog(Shell parentShell) {
		super(parentShell);
	}
	

	/**
	 * Get the filter. May only called if the dialog returned OK.
	 * @return The filter for use with the workstation.
	 */
	public Filter getFilter() {
		return filter;
	}

	protected Control createDialogArea(Composite parent) {
		getShell().setText(Messages.createFilterDialog0);
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(2, false));
		
		help = new HelpBox();
		help.create(area);
		help.setMessage(Messages.CreateFilterDialog_0);
		
		final Combo combo = new Combo(area, SWT.DROP_DOWN | SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for (DataObject.Property<?> prop: PROPS) {
			combo.add(prop.getName());
		}
		final Button button = new Button(area, SWT.PUSH);
		button.setText(Messages.createFilterDialog1);
		
		// The widgets...
		final ScrolledComposite scrolled = new ScrolledComposite(area, SWT.V_SCROLL);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 2;
		gridData.heightHint = DIALOG_SIZE.y;
		gridData.widthHint = DIALOG_SIZE.x;
		scrolled.setLayoutData(gridData);

		final Composite controls = new Composite(scrolled, SWT.NONE);
		
		scrolled.setContent(controls);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);

		scrolled.addControlListener(new ControlAdapter() {
			// Ensure correct scrolling
			@Override
			public void controlResized(ControlEvent event) {
				// Recomputing the minimum size from the panel's preferred size makes the vertical
				// scroll bar appear once the rows grow taller than the visible area.
				scrolled.setMinSize(controls.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			}
		});

		// put the widgets in the dialog
		controls.setLayout(new GridLayout(2, false));
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A read-only combo with nothing picked reports -1, so the button does nothing
				// until a property is chosen.
				if (combo.getSelectionIndex() >= 0) {
					addEntry(PROPS[combo.getSelectionIndex()], controls);
					help.setMessage(AssistanceMapping.INSTANCE.getFor(PROPS[combo.getSelectionIndex()], 
							AssistanceMapping.PropertyUsage.IDENTIFY));
				}
			}
		});
		
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				button.setFocus();
			}
		});
		
		controls.setSize(DIALOG_SIZE);
		
		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		okButton = createButton(parent, IDialogConstants.OK_ID, Dialogs.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, Dialogs.CANCEL_LABEL, false);
		// OK starts disabled; only validate enables it, and validate runs only once a row has been
		// added.
		okButton.setEnabled(false);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void okPressed() {
		// The base class records the OK result first, then the values are copied into the filter.
		// Raw types are needed because each row's property and value types are only known as
		// wildcards.
		super.okPressed();
		for(PropertyWidget wid : widgets) {
			filter.set(wid.getProperty(), wid.getValue());
		}
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void addEntry(final DataObject.Property<?> property, Composite parent) {
		if (choosen.contains(property)) {
			return;
		}
		choosen.add(property);
		Label lbl = new Label(parent, SWT.WRAP);
		lbl.setText(property.getName());
		GridData gridData = new GridData();
		gridData.widthHint = 100;
		lbl.setLayoutData(gridData);
		PropertyWidget<?> widget = PropertyMapping.get(property, false, false);
		widgets.add(widget);
		widget.create(parent, SWT.NONE, false);
		
		widget.setValueValidListener(new ValueValidListener() {
			@Override
			public void valueValidityChanged(boolean validity) {
				validate();
			}
		});

		widget.setFocusListener(new FocusListener() {
			@Override
			public void focusGained() {
				help.setMessage(AssistanceMapping.INSTANCE.getFor(property, AssistanceMapping.PropertyUsage.IDENTIFY));
			}
		});

		// Lays out the new label and widget, then sends a Resize event to the enclosing
		// ScrolledComposite so its listener recomputes the scroll minimum size.
		parent.layout();
		parent.getParent().notifyListeners(SWT.Resize, null);
		// The new row may start with an invalid value, which must disable OK at once.
		validate();
		widget.getControl().setFocus();
	}

	private void validate() {
		boolean isValid = true;
		// Stops at the first invalid row, so only its message shows: with a valid first row and an
		// invalid second row, OK is disabled and the second row's message appears.
		for(PropertyWidget<?> wid : widgets) {
			if (!wid.isValueValid()) {
				isValid = false;
				help.setErrorMessage(wid.getValueValidityMessage());
				break;
			}
		}
		if (isValid) {
			help.setErrorMessage(null);
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}
}
