package eu.ixdavia.pnctrl.gui.mapping;

/**
 * Immutable general purpose class to pass up some information about a
 * validated user entry, including a status and a reason for it.
 */
public class ValidationResultImpl<T, U> implements ValidationResult<T, U> {

	/**
	 * Fields are final, but input and output are stored by reference.
	 */
	private final Status status;
	private final String message;
	private final T input;
	private final U output;

	/**
	 * Creates a result with the given status and message.
	 * 
	 * @param status
	 *            Status of the validation.
	 * @param message
	 *            Message for the user.
	 * @param input
	 *            The user input.
	 * @param output
	 *            What should be passed back to the upper layer.
	 */
	public ValidationResultImpl(final Status status, final String message,
			final T input, final U output) {
		super();
		this.status = status;
		this.message = message;
		this.input = input;
		this.output = output;
	}

	/**
	 * Creates an OK result with an empty message.
	 * 
	 * @param input
	 *            The user input.
	 * @param output
	 *            What should be passed back to the upper layer.
	 */
	public ValidationResultImpl(final T input, final U output) {
		super();
		this.status = Status.OK;
		// OK results carry an empty message, not null, so callers can display it directly.
		this.message = "";
		this.input = input;
		this.output = output;
	}

	@Override
	public boolean isOK() {
		// WARNING and VALIDATION_ERROR also give false.
		return status == Status.OK;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public U getResult() {
		return output;
	}

	@Override
	public T getInput() {
		return input;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
