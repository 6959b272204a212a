package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Application;

/*
 * Outputs the logging requests to command 
 * line output.
 */
public final class CommandLineStatusHandler implements Application.EventHandler<String> {

	@Override
	public void trigger(String eventData) {
		// Each line of a multi-line message gets its own " > " prefix; split drops trailing empty
		// strings, so a final newline adds no blank line.
		final String[] lines = eventData.split("\\n");
		for (String line : lines) {
			System.out.print(" > ");
			System.out.println(line);
		}
	}

}
