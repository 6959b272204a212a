/*
 * Summarizes a set operation on one target device. It keeps the per-property responses and builds
 * a Filter that holds only those requested values whose response reported SUCCESS. The
 * DeviceUpdate methods expose that filter, so listeners only see properties that really changed.
 */
package eu.ixdavia.pnctrl.model;

import eu.ixdavia.pnctrl.model.DataObject.Property;

import java.util.Collection;
import java.util.Set;

public final class SetResult implements DeviceUpdate {
    private final Filter successes;
    private final Address target;
    private final Errors results;
    
    /**
     *
     * @param target
     * @param request
     * @param result
     */
    public SetResult(Address target, Filter request, Errors result) {
        this.target = target;
        results = result;
        successes = new Filter();        
        //Keep only the properties that were set successfully
        for(Response response: result) {
            if (response.getStatus() == Response.Status.SUCCESS) {
                // Raw types let the value be copied without knowing the property's type parameter.
                Property rawProperty = response.getProperty();
                Object rawValue = request.get(rawProperty);
                if (rawValue != null) {
                    successes.set(rawProperty, rawValue);
                }
            }
        }
    }
    
    public Set<Property<?>> getSuccessfullyUpdated() {
        return successes.getProperties();
    }
    
    public <T> T get(Property<T> property) {
        return successes.get(property);
    }
    
    public Address getTarget() {
        return target;
    }

    @Override
    public Collection<DataObject.Property<?>> getAffectedProperties() {
        return getSuccessfullyUpdated();
    }

    @Override
    public <T> T getNewValue(Property<T> property) {
        return get(property);
    }

    @Override
    public Address getDeviceAddress() {
        return getTarget();
    }

    /**
     * Details of operation per property.
     * @return 
     */
    public Errors getResultDetails() {
        return results;
    }
}
