package eu.ixdavia.pnctrl.gui.mapping;

/**
 * Result type for value validation.
 */
public interface ValidationResult<T, U> {

	/**
	 * Tells whether the status is OK.
	 * 
	 * @return true, if everything was validly processable.
	 */
	boolean isOK();

	/**
	 * Provides the status of the validation.
	 * 
	 * @return Status as specified.
	 */
	Status getStatus();

	/**
	 * Provides validation result data.
	 * 
	 * @return Validation result as passed in by the object that creates
	 *         this instance.
	 */
	U getResult();

	/**
	 * Provides the input data that was validated.
	 * 
	 * @return Input data as passed in by the object that creates this
	 *         instance.
	 */
	T getInput();

	/**
	 * Provides the message for the user.
	 * 
	 * @return Message describing the validation result.
	 */
	String getMessage();

	/**
	 * Status of a validation.
	 */
	public enum Status {
		/**
		 * ValidationResultImpl.isOK treats only OK as passing; WARNING counts as not OK there.
		 */
		OK, WARNING, INVALID, VALIDATION_ERROR;
	}
}
