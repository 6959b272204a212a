/*
 * Models a network device as an address plus a DataObject of properties, with static Property
 * constants naming each kind of value a device may carry. The property getters read the container
 * and return null when a property is absent, except isHello, which treats absence as false.
 * Changes go through DeviceEditor: it edits a copy of the properties, keeps DEVICEID in step with
 * its separate vendor and device-number parts, and builds a new Device, leaving the source
 * unchanged. Listeners registered on a device are those of its container.
 */
package eu.ixdavia.pnctrl.model;

import static eu.ixdavia.pnctrl.model.DataObject.newProp;

import eu.ixdavia.pnctrl.model.DataObject.ChangeListener;
import eu.ixdavia.pnctrl.model.DataObject.Property;
import java.util.Collection;
import java.util.EnumSet;

public class Device {

    public static final Property<DeviceID> DEVICEID = newProp(Messages.getString("Device0")); //$NON-NLS-1$
    public static final Property<EnumSet<DeviceRole>> DEVICEROLE = newProp(Messages.getString("Device1")); //$NON-NLS-1$
    public static final Property<Boolean> DEVICEINIT = newProp(Messages.getString("Device2")); //$NON-NLS-1$
    public static final Property<Collection<Property<?>>> OPTIONS = newProp(Messages.getString("Device3")); //$NON-NLS-1$
    public static final Property<String> VENDOR = newProp(Messages.getString("Device4")); //$NON-NLS-1$
    public static final Property<DHCPParameters> DHCPPARAM = newProp(Messages.getString("Device5")); //$NON-NLS-1$
    public static final Property<IPParameters> IPPARAM = newProp(Messages.getString("Device6")); //$NON-NLS-1$
    public static final Property<Address> MAC = newProp(Messages.getString("Device7")); //$NON-NLS-1$
    public static final Property<String> STATIONNAME = newProp(Messages.getString("Device8")); //$NON-NLS-1$
    public static final Property<String> ALIASNAME = newProp(Messages.getString("Device9")); //$NON-NLS-1$
    public static final Property<Boolean> SIGNAL = newProp(Messages.getString("Device10")); //$NON-NLS-1$
    public static final Property<Boolean> RESET_TO_FD = newProp(Messages.getString("Device11")); //$NON-NLS-1$
    public static final Property<Boolean> START_TRANS = newProp(Messages.getString("Device12")); //$NON-NLS-1$
    public static final Property<Boolean> STOP_TRANS = newProp(Messages.getString("Device13")); //$NON-NLS-1$

    /**
     * These two properties hold the numeric parts of DEVICEID separately, and DeviceEditor keeps
     * all three in agreement.
     */
    public static final Property<Integer> VENDOR_ID = newProp(Messages.getString("Device.4")); //$NON-NLS-1$
    public static final Property<Integer> DEVICE_ID_VALUE = newProp(Messages.getString("Device.5")); //$NON-NLS-1$

    public static final Property<DeviceProtocol> PROTOCOL = DataObject.newProp("Protocol"); //$NON-NLS-1$

    /**
     * Holds thirteen properties: every constant except ALIASNAME, VENDOR_ID, DEVICE_ID_VALUE and
     * PROTOCOL.
     */
    public static final Property<?>[] ALLOPTIONS = new Property<?>[] {
            Device.STATIONNAME,
            Device.DEVICEROLE,
            Device.VENDOR,
            Device.DEVICEID,
            Device.OPTIONS,
            Device.MAC,
            Device.IPPARAM,
            Device.DHCPPARAM,
            Device.SIGNAL,
            Device.RESET_TO_FD,
            Device.START_TRANS,
            Device.STOP_TRANS,
            Device.DEVICEINIT};

    /**
     * The DataObject copy constructor starts with no listeners, so edits made here notify none of
     * the source device's listeners.
     */
    public static class DeviceEditor
    {
        private final Device source;
        private final DataObject container;

        public DeviceEditor(final Device source) {
            this.source = source;
            this.container = new DataObject(this.source.container);
        }

        /**
         * Setting DEVICEID also stores its two parts. Setting either part rebuilds DEVICEID from
         * that part and the other one, taken from the stored DEVICEID or, if there is none, from
         * the other stored part. For example, with no DEVICEID and DEVICE_ID_VALUE 7 stored,
         * set(VENDOR_ID, 42) stores new DeviceID(7, 42) and then stores VENDOR_ID as 42. Every
         * path ends by storing the given property itself.
         */
        @SuppressWarnings("unchecked")
        public <T> void set(final Property<T> property, final T value) {
            if (Device.DEVICEID.equals(property)) {
                // The value must be non-null here, because its getters are called.
                this.container.set(Device.VENDOR_ID, ((DeviceID) value).getVendorID());
                this.container.set(Device.DEVICE_ID_VALUE, ((DeviceID) value).getDeviceID());
            } else if (Device.DEVICE_ID_VALUE.equals(property)) {
                final DeviceID devid = this.container.get(Device.DEVICEID);
                if (null != devid) {
                    this.container.set(Device.DEVICEID, new DeviceID((Integer) value, devid.getVendorID()));
                } else {
                    final Integer vendorID = this.container.get(Device.VENDOR_ID);
                    if (null != vendorID) {
                        // If neither DEVICEID nor the vendor part is stored yet, only the device
                        // number is kept, and DEVICEID is built once the other part is set.
                        this.container.set(Device.DEVICEID, new DeviceID((Integer) value, vendorID));
                    }
                }
            } else if (Device.VENDOR_ID.equals(property)) {
                final DeviceID devid = this.container.get(Device.DEVICEID);
                if (null != devid) {
                    this.container.set(Device.DEVICEID, new DeviceID(devid.getDeviceID(), (Integer) value));
                } else {
                    final Integer deviceID = this.container.get(Device.DEVICE_ID_VALUE);
                    if (null != deviceID) {
                        this.container.set(Device.DEVICEID, new DeviceID(deviceID, (Integer) value));
                    }
                }
            }
            this.container.set(property, value);
        }

        /**
         * The built device shares the source's Address object and takes the edited container
         * itself, not a copy of it.
         */
        public Device build() {
            return new Device(this.source.getAddress(), this.container);
        }
    };

    public enum DeviceRole {
        CONTROLLER,
        DEVICE,
        MULTIDEVICE,
        SUPERVISOR;

        @Override
        public String toString() {
            switch(this)
            {
            case CONTROLLER:
                return Messages.getString("Device.0"); //$NON-NLS-1$
            case DEVICE:
                return Messages.getString("Device.1"); //$NON-NLS-1$
            case MULTIDEVICE:
                return Messages.getString("Device.2"); //$NON-NLS-1$
            case SUPERVISOR:
                return Messages.getString("Device.3"); //$NON-NLS-1$
            default:
                return super.toString();
            }
        }
    }

    private final Address address;
    private final DataObject container;

    public Device(final Address address, final DataObject object) {
        // The DataObject passed in is kept by reference, so later changes to it show through this
        // device.
        this.address = address;
        this.container = object;
    }

    public Device(final Device copySource) {
        // Rebuilds the address from the source's bytes, which the Address constructor copies, and
        // copies the property map, so the two devices do not share these objects. The values
        // inside the map are still shared.
        this.address = new Address(copySource.address.getType(),copySource.address.getBytes());
        this.container = new DataObject(copySource.container);
    }

    public Address getAddress() {
        return address;
    }

    public DeviceID getDeviceID() {
        return this.container.get(DEVICEID);
    }

    public EnumSet<DeviceRole> getDeviceRole() {
        return this.container.get(DEVICEROLE);
    }

    public boolean isHello() {
        final Boolean value = this.container.get(DEVICEINIT);
        // A missing DEVICEINIT counts as false.
        return value == null ? false : value;
    }

    public Collection<Property<?>> getOptions() {
        return this.container.get(OPTIONS);
    }

    public String getVendorName() {
        return this.container.get(VENDOR);
    }

    public DHCPParameters getDHCPParams() {
        return this.container.get(DHCPPARAM);
    }

    public IPParameters getIPParams() {
        return this.container.get(IPPARAM);
    }

    public Address getMACAddress() {
        return this.container.get(MAC);
    }

    public String getStationName() {
        return this.container.get(STATIONNAME);
    }

    public String getAliasName() {
        return this.container.get(ALIASNAME);
    }

    public DeviceProtocol getProtocol() {
        return this.container.get(PROTOCOL);
    }

    /**
     * A property stored with a null value counts as absent.
     */
    public <T> boolean has(final Property<T> prop) {
        return this.container.get(prop) != null;
    }

    public <T> T get(final Property<T> prop) {
        return this.container.get(prop);
    }

    public void addListener(final ChangeListener listener) {
        this.container.addListener(listener);
    }

    public void removeListener(final ChangeListener listener) {
        this.container.removeListener(listener);
    }

    /**
     * Forwards the change to the container's listeners without storing the value.
     */
    public <T> void notify(final Property<T> prop, final T newValue)
    {
        this.container.notify(prop, newValue);
    }

}
