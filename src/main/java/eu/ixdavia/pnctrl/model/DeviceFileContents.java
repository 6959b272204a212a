package eu.ixdavia.pnctrl.model;

import java.io.File;
import java.util.Collection;

/**
 * Class for passing information about a {@link Device} file content
 * to the UI.
 * */
public class DeviceFileContents {
	private final Collection<Device> devices;
	private final SerializationHeader header;
	private final String fileName;
	private final String filePath;
	
	/**
	 * Construct the {@link DeviceFileContents} object.
	 * 
	 * @param devices {@link Collection} of {@link Device}s contained
	 * in the device file.
	 * @param header {@link SerializationHeader} with the header information
	 * from the device file
	 * @param filePath path to the file on the disk
	 * */
	public DeviceFileContents(Collection<Device> devices, SerializationHeader header, String filePath) {
		// Stored as given, not copied; getDevices returns this same collection.
		this.devices = devices;
		// Only the last path element, e.g. "/data/list.dev" gives "list.dev"; a null path throws
		// NullPointerException.
		this.fileName = new File(filePath).getName();
		this.filePath = filePath;
		this.header = header;
	}
	
	/**
	 * Returns the collection of {@link Device}s read from the
	 * device file.
	 * @return {@link Collection} of {@link Device}s read
	 * */
	public Collection<Device> getDevices() {
		return devices;
	}
	
	/**
	 * Returns the name of the file containg the passed {@link Device} list.
	 * @return name of the file
	 * */
	public String getFileName() {
		return fileName;
	}
	
	/**
	 * The path exactly as passed to the constructor.
	 */
	public String getFilePath() {
		return filePath;
	}
	
	public SerializationHeader getHeader() {
		return header;
	}
}
