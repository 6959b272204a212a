package eu.ixdavia.pnctrl.model;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Compares the properties asked for in a get with those the device returned, and serves as a
 * DeviceUpdate for the received values.
 */
public final class GetResult implements DeviceUpdate {
	
	/**
	 * Address of the device responding to the get.
	 * */
	private final Address address;
	
	/**
	 * Set of properties that were requested in the get request.
	 * */
	private final Set<DataObject.Property<?>> propsRequested;
	
	/**
	 * Set of properties that were acquired as result of the get request.
	 * The set can differ from set of requested properties because some
	 * could not be read from the device and also because get can return
	 * additional properties such as MAC address.
	 * */
	private final Filter propsReceived;
	
	/**
	 * Properties that were both requested and received successfully.
	 * */
	private final Set<DataObject.Property<?>> intersection;
	
	/**
	 * If <code>true</code> get was done for all recepients
	 * of the get request.
	 * */
	private final boolean forAll;
	
	/**
	 * Create new {@link GetResult} for requested and received set of
	 * properties for a specific device.
	 * 
	 * @param target address of the device for which the values were queried
	 * @param requested set of requested properties
	 * @param results set of properties present in the response from the
	 * device
	 * @param all flag denoting if the get targeted all devices
	 * */
	public GetResult(Address target, Collection<DataObject.Property<?>> requested, Filter results, boolean all) {
		this.address = target;
		// Copied, so later changes to the caller's collection do not affect the result; duplicates
		// collapse.
		propsRequested = new HashSet<DataObject.Property<?>>(requested);
		// The filter is not copied. has, get, isEmpty and getState see later changes to it, but
		// the intersection computed below does not.
		propsReceived = results;
		
		intersection = new HashSet<DataObject.Property<?>>(propsRequested);
		// For example requested {A, B} and received {B, C} give {B}.
		intersection.retainAll(propsReceived.getProperties());
		
		forAll = all;
	}
	
	public Address getTarget() {
		return address;
	}
	
	/**
	 * Returns if this {@link GetResult} object is an empty result,
	 * i.e. there was no property properly acquired from the device
	 * for result.
	 * @return emptiness of the object
	 * */
	public boolean isEmpty() {
		// Counts received properties that were not requested too, so a response carrying only the
		// MAC is not empty even when getProperties is.
		return propsReceived.getProperties().isEmpty();
	}

	/**
	 * Returns get result status for given property.
	 * 
	 * Returned is either:
	 * <ul>
	 * <li>{@link GetResultState#NOTREQ_NOTRECV}: property was not requested and was not received</li>
	 * <li>{@link GetResultState#REQ_NOTRECV}: property was requested, but not received</li>
	 * <li>{@link GetResultState#NOTREQ_RECV}: property was received, but not requested</li>
	 * <li>{@link GetResultState#REQ_RECV}: property was requested and received</li>
	 * </ul>
	 * */
	public GetResultState getState(DataObject.Property<?> property) {
		return GetResultState.getFrom(
			propsRequested.contains(property),
			propsReceived.getProperties().contains(property));
	}
	
	public boolean has(DataObject.Property<?> property) {
		return propsReceived.getProperties().contains(property);
	}
	
	/**
	 * Return value of the requested property acquired from the server. If the
	 * property was not read during the get operation, the method returns
	 * <code>null</code>, similarly as if the value was not set at all.
	 * 
	 * @param property property to be read
	 * @return value of the property or <code>null</code>
	 * */
	public <T> T get(DataObject.Property<T> property) {
		return propsReceived.<T> get(property);
	}
	
	/**
	 * Returns set of properties that were requested and received by
	 * the get operation.
	 * 
	 * @return set of requested and received properties
	 * */
	public Set<DataObject.Property<?>> getProperties() {
		// The internal set is returned as is, not copied.
		return intersection;
	}
	
	// ----------------- DeviceUpdate interface methods	
	
	/**
	 * See {@link DeviceUpdate#getAffectedProperties()}
	 * */
	@Override
	public Collection<DataObject.Property<?>> getAffectedProperties() {
		// The update reports only properties that were both requested and received.
		return getProperties();
	}

	/**
	 * See {@link DeviceUpdate#getNewValue(DataObject.Property)}
	 * */
	@Override
	public <T> T getNewValue(DataObject.Property<T> property) {
		return get(property);
	}

	/**
	 * See {@link DeviceUpdate#getDeviceAddress()}
	 * */
	@Override
	public Address getDeviceAddress() {
		return getTarget();
	}
	
	// -------------------- End of DeviceUpdate interface
	
	/**
	 * Returns true if the get was run for all accessible devices
	 * and not only for a specific device.
	 * 
	 * @return if the get was run for all recepients
	 * */
	public boolean allRequested() {
		return forAll;
	}
	
	/**
	 * Class representing request/receive status for some get.
	 *
	 */
	public enum GetResultState {
		/**
		 * Property was neither requested, nor received.
		 * */
		NOTREQ_NOTRECV,
		
		/**
		 * Property was requested, but not received.
		 * */
		REQ_NOTRECV,
		
		/**
		 * Property was received, but not requested
		 * (e.g. MAC address of the device).
		 * */
		NOTREQ_RECV,
		
		/**
		 * Property was requested and received.
		 * */
		REQ_RECV;
		
		public static GetResultState getFrom(boolean wasRequested, boolean wasReceived) {
			// Requested sets bit 0x1 and received sets bit 0x2; for example not requested but
			// received gives 0x2, NOTREQ_RECV. The four cases cover every input, so the default is
			// never reached.
			int stateBits = (wasRequested ? 0x1 : 0x0) + (wasReceived ? 0x2 : 0x0);
			
			switch(stateBits) {
			case 0x0: return NOTREQ_NOTRECV;
			case 0x1: return REQ_NOTRECV;
			case 0x2: return NOTREQ_RECV;
			case 0x3: return REQ_RECV;
			default: return NOTREQ_NOTRECV;
			}
		}
	}
}
