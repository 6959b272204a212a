package eu.ixdavia.pnctrl.headless;

/**
 * Read-only view of parsed options. getOption yields "" rather than null, so use isSet to tell an
 * unset option from one without a parameter.
 */
public interface AppOptions {

	/**
	 *  Get parameter for given option. If option is set with a parameter, parameter of
	 *  that option is returned.
	 *  
	 * @param key option to get parameter for
	 * @return parameter of given option. Empty string is returned for nullary parameter, or if this option was not set.
	 */
	String getOption(Option key);
	
	/**
	 * Get information, if specified option was set or not.
	 * 
	 * @param key option to check
	 * @return whether this option is set
	 */
	boolean isSet(Option key);
	
}
