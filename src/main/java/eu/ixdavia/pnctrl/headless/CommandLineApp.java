/*
 * One command-line program; Headless gets it from the factory and calls launch with the parsed
 * options.
 */
package eu.ixdavia.pnctrl.headless;

public interface CommandLineApp {

	void launch(AppOptions options);
	
}
