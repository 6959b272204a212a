package eu.ixdavia.pnctrl.model;

/**
 * Interface for showing information returned from the identify/sniff
 * subsystem to the user in the UI.
 * 
 */
public interface IdentifySniffPresenter {
	/**
	 * Signifies the start of an identify sniff cycle. Can be used to perform
	 * clearing operations.
	 * */
	public void clear();
	
	/**
	 * Creates view representation of device that was discovered in the
	 * Identify/Sniff cycle.
	 * 
	 * @param macAddr Address of the device
	 * @param ipAddr IP address of the device
	 * @param props generic device properties for the device
	 * */
	public void showFound(Address macAddr, Address ipAddr, Filter props);
	
	/**
	 * Creates view for displaying device that was defined in the
	 * station project, but was not discovered during sniff/identify
	 * cycle.
	 * 
	 * @param macAddr Address of the device
	 * @param props Generic device properties for the device (connected
	 * device).
	 * */
	public void showMissing(Address macAddr, Filter props);
}
