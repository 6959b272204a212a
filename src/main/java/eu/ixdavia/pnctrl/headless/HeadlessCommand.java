package eu.ixdavia.pnctrl.headless;

/**
 * Commands the headless front end recognises. Each constant needs a case in Headless.main, whose
 * default throws AssertionError.
 */
public enum HeadlessCommand {
	// help is printed
	HELP,
	// print all interfaces to console
	LIST_IFACES,
	// discover all
	IDENTIFY_ALL,
	// discover by specified criteria
	IDENTIFY, 
	// read from device properties
	GET,
	// write properties
	SET, 
	// Run profinet-signal
	SIGNAL,
	// Reset a device
	RESET,
	// Clears stored preferences
	CLEAR_PREFERENCES,
	// Scans given IP range for PDs
	IP_SCAN, 
	// Read SetRequests from file and do them in bulk, printing all results
	BULK_SET,
	// Sniff for changed devices on the network
	IDENTIFY_SNIFF,
	// Test write/read one property only
	TEST_DEVICE,
	// can not be interpreted
	INVALID
}
