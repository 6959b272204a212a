package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.io.IOException;

public final class CommandLineHelper {

	/**
	 * Private ctor to prevent instantiation of utility class.
	 */
	private CommandLineHelper() {}
	
	/**
	 * Returns network interface that is to be used.
	 * First the name is read from option, if that is empty,
	 * then the name is read from preferences.
	 * 
	 * @param options command line arguments
	 * @return  Returns the Iface object of the network interface to use.
	 * @throws RuntimeException if no Iface could be found as per described.
	 */
	public static Iface getIface(AppOptions options) {
		//Get iface name
		String name = options.getOption(Option.IFACE_NAME);
		if (name.isEmpty()) {
			name = Preferences.INSTALLATION_SCOPE.get(Preferences.P_IFACE_NAME);
		}
		
		// The preference may be null as well as empty.
		if (null == name || name.isEmpty()) {
			throw new RuntimeException("Network interface not available.");
		}
		//Get Iface or fail with error.
		for (Iface iface : Sockets.INSTANCE.getInterfaces()) {
			if ( name.equals(iface.getName()) ) {
				System.out.println("Network interface");
				System.out.println("iface name: \t"+iface.getName());
				System.out.println("iface description: \t"+iface.getDescription());
				System.out.println();
				return iface;
			}
		}
		
		throw new RuntimeException("Network interface not available.");
	}
	
	/**
	 * Get integer value of an option.
	 * If the option is not present on its own, default value is returned.
	 * If the value of the option is an integer in range, it is returned
	 * If the value of the option is not an integer in range or some invalid text
	 * 		the default value is returned
	 * @param options command line arguments
	 * @param option to get value for
	 * @param min acceptable value of the option
	 * @param max acceptable value of the option
	 * @param defaultValue the value that is returned on error and on parameter missing
	 * @param warnIfMissing should be warning issued if the parameter is not present at all.
	 * @return acceptable value, if errors occured on this option, defaultValue.
	 */
	public static int getOptionValue(AppOptions options, Option option,
			int min, int max, int defaultValue, boolean warnIfMissing) {
		int value;
		// An option given without a parameter yields "", which fails parseInt and falls back to
		// the default with an error message. Example: min 100, max 60000, "50" also gives the
		// default.
		if(options.isSet(option)) {
			final String parameter = options.getOption(option);
			try {
				final int userValue = Integer.parseInt(parameter);
				if(min <= userValue && userValue <= max) {
					value = userValue;
				} else {
					System.err.printf("Value of option \"%s\" (%d) is out of range (%d <= X <= %d). Will use default value = %s",
							option.toString().toLowerCase(), userValue, min, max, defaultValue);
					value = defaultValue;
				}
			} catch(NumberFormatException nfe) {
				System.err.println("Invalid value of option \""+option.toString().toLowerCase()+"\" ("+parameter+"). Will use default value = "+defaultValue);
				value = defaultValue;
			}
		} else {
			if(warnIfMissing) {
				System.err.println("Mandatory option \""+option.toString().toLowerCase()+"\"\n is missing. Will use default value = "+defaultValue);	
			}
			
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * Reads only bytes already buffered, so it does not wait for input. Bytes it reads are
	 * consumed, and it stops at the first Q or q.
	 */
	public static boolean checkInputForQuit() throws IOException {
		
		// The count is taken once, since every read lowers what is still available.
		final int buffered = System.in.available();
		for (int i = 0; i < buffered; i++) {
			final int c = System.in.read();
			if (c == 'Q' || c == 'q') {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * The runnable runs on its own thread when the JVM shuts down, e.g. after Ctrl+C.
	 */
	public static void addShutdownHook(final Runnable quiter) {
		Runtime.getRuntime().addShutdownHook(new Thread(quiter));
	}		
}
