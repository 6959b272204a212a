package eu.ixdavia.pnctrl.model;

import java.util.Collection;

/**
 * The device update interface conveys information about update of one or
 * more properties of a specific existing device on the network.
 * 
 */
public interface DeviceUpdate {
	/**
	 * Return {@link DataObject.Property}s affected by this update.
	 * The update may signal the change of only a subset of properties.
	 * 
	 * @return {@link Collection} of properties affected by this update
	 * */
	public Collection<DataObject.Property<?>> getAffectedProperties();
	
	/**
	 * Return the new value of a property contained by this update.
	 * @param property Property for which we want the new value
	 * @return new value of the property
	 * */
	public <T> T getNewValue(DataObject.Property<T> property);
	
	/**
	 * Return the device address of the device triggering the update.
	 * 
	 * @return address of the device for which this update exists
	 * */
	public Address getDeviceAddress();
}
