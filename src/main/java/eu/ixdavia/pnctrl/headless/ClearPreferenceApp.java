/*
 * Asks on the console before clearing the recent files, recent address ranges and remembered
 * interface name. Input is read one character at a time: y or Y clears and ends, a line break just
 * repeats the prompt, and any other character or a read error ends without clearing.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RecentAddresses;
import eu.ixdavia.pnctrl.app.RecentFiles;

import java.io.IOException;

public final class ClearPreferenceApp implements CommandLineApp {

	@Override
	public void launch(AppOptions options) {
		System.out.println("This program will clear following profinet.set preferences:");
		System.out.println("\tlist of recently used files");
		System.out.println("\tlist of recently used address ranges");
		System.out.println("\tname of recently used network interface");

		boolean done = false;
		while (!done) {			
			System.out.println("\nProceed? (Y/N)");
			try {
				final char c = (char) System.in.read();
				
				if ('Y' == c || 'y' == c) {
					System.out.println("Cleaning...");
					doClear();
					done = true;
				}
				else if ('\r' == c || '\n' == c) {
					//enter detected, reloop with the prompt
				}
				else {
					done = true;
				}
			}
			catch (IOException ioe) {
				System.err.println("Unexpected error: "+ioe.toString());
				done = true;
			}
		}
	}
	
	private void doClear() {
		new RecentFiles().clear();
		new RecentAddresses().clear();
		// The interface name is reset to its default and the installation scope is committed,
		// while the recent lists are cleared through their own objects.
		Preferences.INSTALLATION_SCOPE.set(Preferences.P_IFACE_NAME, Preferences.P_IFACE_NAME.getDefault());
		Preferences.INSTALLATION_SCOPE.commit();
	}

}
