/*
 * Creates a new app object on each call for every runnable command; a command with no case here,
 * such as LIST_IFACES or INVALID, throws UnsupportedOperationException.
 */
package eu.ixdavia.pnctrl.headless;

public class AppFactoryImpl implements AppFactory {

	@Override
	public CommandLineApp get(HeadlessCommand command) {
		switch(command) {
		case HELP: return new HelpApp();
		case TEST_DEVICE: return new TestDevice();
		case BULK_SET: return new BulkSetApp();
		case CLEAR_PREFERENCES: return new ClearPreferenceApp();
		case IDENTIFY_ALL: return new IdentifyAllApp();
		case IDENTIFY: return new IdentifyApp();
		case SIGNAL: return new SignalApp();
		case RESET: return new ResetApp();
		case IP_SCAN: return new IpScanApp();
		default:
			throw new UnsupportedOperationException();
		}
	}

}
