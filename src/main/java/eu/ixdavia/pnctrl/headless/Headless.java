/*
 * Runs the tool from the command line without the GUI. main parses the arguments into a command,
 * lists interfaces itself and hands runnable commands to launchApp. An unparsable command runs the
 * help app with empty options. launchApp gets a fresh app from the factory and catches any
 * exception it throws, printing the command name and stack trace.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.util.List;

public final class Headless {

	private final AppFactory factory;
	
	public static void main(String[] args) {
		try {
			final PrimitiveArgParser arguments = new PrimitiveArgParser(args);
			final Headless app = new Headless();
			final HeadlessCommand command = arguments.getCommand();
		
			switch (command) {
			//Not a command line app
			case LIST_IFACES: app.listIfaces(); break;
			//Proper command line apps
			case TEST_DEVICE:
			case HELP:
			case BULK_SET:
			case CLEAR_PREFERENCES:
			case IDENTIFY_ALL:
			case SIGNAL:
			case RESET:
			case IDENTIFY:
			case IP_SCAN:
				app.launchApp(command, arguments); break;
			//not yet implemented apps.
			case IDENTIFY_SNIFF:
			case SET:
			case GET:
				throw new UnsupportedOperationException(); 
			case INVALID:
				// NullOptions reports no option as set, so help runs as if no options were given.
				app.launchApp(HeadlessCommand.HELP, new NullOptions());
				break;
			default: throw new AssertionError();
			}
		} catch(CommandLineArgException clae) {
			System.out.println("Error: "+clae.getMessage());
		}
			
	}
	
	private void listIfaces() {
		final List<Iface> ifaces = Sockets.INSTANCE.getInterfaces();
		if (null == ifaces || ifaces.isEmpty()) {
			System.err.println("No network interfaces available - meybe you lack permissions?");
			return;
		}
		
		int idx = 0;
		for (Iface iface : ifaces) {
			idx++;
			System.out.printf("%d. Name: %s\n\t%s\n", idx, iface.getName(), iface.getDescription());
		}
		System.out.println();
		// Shows the interface name stored from an earlier run, which CommandLineHelper.getIface
		// falls back to when no interface option is given.
		final String lastIface = Preferences.INSTALLATION_SCOPE.get(Preferences.P_IFACE_NAME);
		System.out.println("Previously used interface name: "+lastIface);
	}
	
	private void launchApp(HeadlessCommand command, AppOptions options) {
		final CommandLineApp app = factory.get(command);
		assert app != null;
		
		try {
			app.launch(options);
		}
		catch (Exception exc) {
			// The command name is lowercased, so a failure in BULK_SET prints "bulk_set failed
			// unexpectedly:" and then the exception text.
			System.err.printf("%s failed unexpectedly:\n\t%s\n", command.toString().toLowerCase(), exc.toString());
			exc.printStackTrace();
		}
	}
	
	public Headless() {
		factory = new AppFactoryImpl();
	}
	
	/**
	 * Options with null behavior.
	 */
	private static class NullOptions implements AppOptions {

		@Override
		public String getOption(Option key) {
			return "";
		}

		@Override
		public boolean isSet(Option key) {
			return false;
		}
		
	}

}
