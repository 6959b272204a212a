package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Little exception class that denotes a context deficiency of an object of the
 * given type, and that the command cannot execute because of it. It should be
 * considered as that there's no object available against which to execute the
 * command, so the command has to work in a different context.
 * 
 */
public class ContextDeficencyException extends Exception {

	private static final long serialVersionUID = 1L;
	/**
	 * Whatever type the caller passed, including null; the message does not have to name it.
	 */
	private final Class<?> clazz;

	/**
	 * Create a new context deficiency exception.
	 * 
	 * @param string
	 *            the string message.
	 * @param claz
	 *            the type that is missing.
	 */
	public ContextDeficencyException(String string, Class<?> claz) {
		super(string);
		this.clazz = claz;
	}
	
	/**
	 * Retrieve the class type that is missing.
	 * 
	 * @return the missing type.
	 */
	public Class<?> getMissingType() {
		// Tells callers which context entry was missing, so they can retry the command elsewhere.
		return clazz;
	}

}
