/*
 * Maps a headless command to the command-line app that carries it out.
 */
package eu.ixdavia.pnctrl.headless;

public interface AppFactory {

	CommandLineApp get(HeadlessCommand command);
	
}
