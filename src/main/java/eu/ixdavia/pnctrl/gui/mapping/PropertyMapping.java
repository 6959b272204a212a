/*
 * Chooses the editor widget for a device property and supplies a read-only label fallback for
 * every other property. get compares the property against Device constants one after another; the
 * first match wins, and that branch builds the matching widget with its fixed initial text,
 * validator or range. Properties with no match get a NullWidget, whose label exists only after
 * create, so create must run before setValue is given a non-null value.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DHCPParameters;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.NamesPatternValidator;
import eu.ixdavia.pnctrl.model.PatternValidator;

import java.util.Collection;
import java.util.EnumSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Property mapping maps property instances to property widgets.
 */
public final class PropertyMapping {

	/**
	 * Shared address handed to every AddressPropertyWidget built for the MAC property.
	 */
	private static final Address MAC = new Address(Address.AddressType.MAC,
			new byte[] { 0, 0, 0, 0, 0, 0 });

	/**
	 * Single validator instance reused by every alias-name widget this class creates.
	 */
	private static final PatternValidator ALIAS = new NamesPatternValidator(
			NamesPatternValidator.Type.ALIAS_NAME);

	private static final PatternValidator STATION = new NamesPatternValidator(
			NamesPatternValidator.Type.NAME_OF_STATION);

	/**
	 * The casts are unchecked: each branch assumes the property it matched carries the value type
	 * its widget expects, so a mismatched Device constant fails only later, at use. The extension
	 * flags reach only the station-name, IP and DHCP widgets.
	 */
	@SuppressWarnings("unchecked")
	public static <T> PropertyWidget<T> get(final DataObject.Property<T> property,
			final boolean setExtensions, final boolean getExtensions) {
		// Matching relies on equals of the Device constant, and the order of the checks decides
		// which branch handles a property.
		if (Device.DEVICEID.equals(property)) {
			return (PropertyWidget<T>) new DeviceIDWidget(
					(DataObject.Property<DeviceID>) property);
		} else if (Device.VENDOR.equals(property)) {
			return (PropertyWidget<T>) new PatternPropertyWidget(
					(DataObject.Property<String>) property);
		} else if (Device.DEVICEROLE.equals(property)) {
			return (PropertyWidget<T>) new SetPropertyWidget<Device.DeviceRole>(
					(DataObject.Property<EnumSet<Device.DeviceRole>>) property,
					Device.DeviceRole.values());
		} else if (Device.ALIASNAME.equals(property)) {
			// The alias widget starts with this sample text shown and checks every edit against
			// ALIAS.
			return (PropertyWidget<T>) new PatternPropertyWidget(
					(DataObject.Property<String>) property, "port-001.label0.label1",
					ALIAS);
		} else if (Device.STATIONNAME.equals(property)) {
			// Station names get a subclass that may offer sniffed device names as suggestions when
			// setExtensions is true.
			return (PropertyWidget<T>) new StationNamePropertyWidget(
					(DataObject.Property<String>) property, "label0.label1", STATION,
					getExtensions, setExtensions);
		} else if (Device.IPPARAM.equals(property)) {
			return (PropertyWidget<T>) new IPPropertyWidget(
					(DataObject.Property<IPParameters>) property, getExtensions,
					setExtensions);
		} else if (Device.MAC.equals(property)) {
			return (PropertyWidget<T>) new AddressPropertyWidget(
					(DataObject.Property<Address>) property, MAC);
		} else if (Device.DEVICEINIT.equals(property)) {
			return (PropertyWidget<T>) new BinaryPropertyWidget(
					(DataObject.Property<Boolean>) property);
		} else if (Device.OPTIONS.equals(property)) {
			return (PropertyWidget<T>) new OptionsPropertyWidget(
					(DataObject.Property<Collection<DataObject.Property<?>>>) property,
					Device.ALLOPTIONS);
		} else if (Device.RESET_TO_FD.equals(property)) {
			return (PropertyWidget<T>) new BinaryPropertyWidget(
					(DataObject.Property<Boolean>) property);
		} else if (Device.SIGNAL.equals(property)) {
			return (PropertyWidget<T>) new BinaryPropertyWidget(
					(DataObject.Property<Boolean>) property);
		} else if (Device.START_TRANS.equals(property)) {
			return (PropertyWidget<T>) new BinaryPropertyWidget(
					(DataObject.Property<Boolean>) property);
		} else if (Device.STOP_TRANS.equals(property)) {
			return (PropertyWidget<T>) new BinaryPropertyWidget(
					(DataObject.Property<Boolean>) property);
		} else if (Device.DHCPPARAM.equals(property)) {
			return (PropertyWidget<T>) new DHCPPropertyWidget(
					(DataObject.Property<DHCPParameters>) property, setExtensions);
		} else if (Device.VENDOR_ID.equals(property)) {
			return (PropertyWidget<T>) new VendorIDWidget(
					(DataObject.Property<Integer>) property);
		} else if (Device.DEVICE_ID_VALUE.equals(property)) {
			// Hex input for this property is bounded to the range 0 to 0xFFFF.
			return (PropertyWidget<T>) new HexPropertyWidget(
					(DataObject.Property<Integer>) property, 0, 0xFFFF);
		} else {
			// Any property not listed above is shown read-only as plain text.
			return getNull(property);
		}
	}

	/**
	 * Fallback widget that only shows the value as a label.
	 */
	private static <T> PropertyWidget<T> getNull(final DataObject.Property<T> property) {
		return new NullWidget<T>(property);

	}

	/**
	 * Throwing makes sure no instance exists, even one made by reflection.
	 */
	private PropertyMapping() {
		throw new AssertionError();
	}

	/**
	 * Label-only widget whose value is always valid and which ignores validity and focus
	 * listeners.
	 */
	private static class NullWidget<T> implements PropertyWidget<T> {
		private Label label;
		private T value;
		private final DataObject.Property<T> property;

		public NullWidget(final DataObject.Property<T> property) {
			this.property = property;
		}

		@Override
		public T getValue() {
			return value;
		}

		@Override
		public void create(final Composite parent, final int additionalStyle,
				final boolean readOnly) {
			this.label = new Label(parent, SWT.NONE | additionalStyle);
			if (parent.getLayout() instanceof GridLayout) {
				label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			}
		}

		@Override
		public Control getControl() {
			return label;
		}

		@Override
		public boolean setValue(final T value) {
			// A null value is stored, but the label keeps whatever text it showed before.
			this.value = value;
			if (value != null) {
				label.setText(value.toString());
			}
			return true;
		}

		@Override
		public boolean isValueValid() {
			// A label cannot be edited, so its value is reported valid at all times.
			return true;
		}

		@Override
		public void setValueValidListener(final ValueValidListener listener) {
		}

		@Override
		public DataObject.Property<T> getProperty() {
			return property;
		}

		@Override
		public String getValueValidityMessage() {
			// No validity message exists, because the value never becomes invalid.
			return null;
		}

		@Override
		public void setFocusListener(final FocusListener listener) {
		}
	}
}
