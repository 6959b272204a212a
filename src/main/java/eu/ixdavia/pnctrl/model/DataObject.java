/*
 * Stores values of any type under typed Property keys and tells registered listeners about each
 * set. A Property equals only itself or a Property with the same sequence number, which comes from
 * a static counter when the property is constructed. set writes the map first and then calls
 * notify. The copy constructor copies the stored entries but starts with no listeners.
 */
package eu.ixdavia.pnctrl.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataObject {

    public static interface ChangeListener {
        <T> void notifyChanged(final Property<T> prop, final T newValue);
    }

    /**
     * Instances come only from newProp or the private constructors, and each takes the next
     * counter value, so two properties with the same name are still unequal.
     */
    public static final class Property<T> {
        private static int counter = 0;
        private final int number = ++counter;
        private final String name;

        private Property() {
            this.name = "Property[" + this.number + "]";
        }

        private Property(final String name) {
            this.name = name;
        }

        @Override
        public boolean equals(final Object obj) {
            if (obj == null)
                return false;
            else if (obj == this)
                return true;
            else if (!(obj instanceof Property))
                return false;
            else
                return obj == this || ((Property<?>) obj).number == this.number;
        }

        @Override
        public int hashCode() {

            return 65 + 32 * this.number;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return getName();
        }
    }

    /**
     * The type parameter is not checked at run time; it only lets get return the right type
     * without a cast at the call site.
     */
    protected static <T> Property<T> newProp(final String n) {
        return new Property<>(n);
    }

    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    private final Map<Property<?>, Object> properties;

    public DataObject() {
        this.properties = new HashMap<Property<?>, Object>();
    }

    public DataObject(final DataObject copySource) {
        // The new map holds the same value objects as the source, so mutable values are shared
        // between the two objects.
        this.properties = new HashMap<Property<?>, Object>(copySource.properties);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(final Property<T> property) {
        // Returns null both for an absent property and for one stored with a null value.
        return (T) this.properties.get(property);
    }

    public <T> void set(final Property<T> property, final T value) {
        this.properties.put(property, value);
        this.notify(property, value);
    }

    public final void addListener(final ChangeListener listener) {
        // A listener that is already present, by equals, is not added again, so it is notified
        // once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public final void removeListener(final ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Public so that callers can announce a change without storing it. Listeners run in the order
     * they were added, on the calling thread.
     */
    public final <T> void notify(final Property<T> prop, final T newValue) {
        for (final ChangeListener listener : listeners) {
            listener.notifyChanged(prop, newValue);
        }
    }

}
