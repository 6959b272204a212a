package eu.ixdavia.pnctrl.model;

/**
 * Enum representing protocol of communication used by device.
 *
 */
public enum DeviceProtocol {
	/**
	 * Use DCP protocol for communicating with the device.
	 * */
	DCP,
	
	/**
	 * Use ARP protocol for communication with the device.
	 * */
	ARP
}
