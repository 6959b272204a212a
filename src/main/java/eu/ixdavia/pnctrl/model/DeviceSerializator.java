package eu.ixdavia.pnctrl.model;

import java.util.Collection;

/**
 * Interface by which device lists are serialized.
 * */
public interface DeviceSerializator {
	/**
	 * Serializes the list of devices passed as arguments into a file identified
	 * by a filename.
	 * 
	 * @param filename Full file path name for the serialized device list
	 * @param header File header containing metadata information
	 * @param devices List of devices to be serialized
	 * 
	 * @return {@link Result} instance describing the result of the operation 
	 * */
	public Result serialize(String filename, SerializationHeader header, Collection<Device> devices);
	
	/**
	 * Result returned by the {@link DeviceSerializator} after serializing
	 * operation.
	 *
	 */
	public static class Result {
		/**
		 * Both shared results have an empty message, so callers tell them apart only by success.
		 */
		public static final Result OK = new Result(true, ""); //$NON-NLS-1$
		public static final Result GENERIC_ERROR = new Result(false, ""); //$NON-NLS-1$
		public final boolean success;
		public final String message;
		
		/**
		 * Package-private, so results with other messages can only be made inside this package.
		 */
		Result(boolean success, String msg) {
			this.success = success;
			this.message = msg;
		}
	}
}
