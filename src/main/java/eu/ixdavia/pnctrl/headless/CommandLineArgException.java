/*
 * Checked exception for bad command-line arguments; Headless.main prints its message after "Error:
 * ".
 */
package eu.ixdavia.pnctrl.headless;

public class CommandLineArgException extends Exception {

	private static final long	serialVersionUID	= 1L;

	public CommandLineArgException(String dsc) {
		super(dsc);
	}
}
