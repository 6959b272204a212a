package eu.ixdavia.pnctrl.app;

/**
 * Pair of preference key and a fallback (default) value with proper typing.
 * If the key cannot be used (eg. default value is not set) an AssertionError is thrown at the construction.
 * Instances are immutable (so you cannot change the default value).
 *
 * @param <T> the type of property.
 */
public final class PKey<T> {

	protected final String actualKey;

	protected final T defaultValue;

	enum PType {
		BOOL, INT, STRING
	}

	/**
	 * Type of the default value; only String, Integer and Boolean are accepted.
	 */
	protected final PType valueType;



	public static <T> PKey<T> makeKey(final String key, final T defaultValue) {
		return new PKey<T>(key, defaultValue);
	}



	/* madness intended (syntactic sugar) */
	@SafeVarargs
	public static <T> PKey<T>[] arrayOf(final PKey<T>... t) {
		return t;
	}



	@SuppressWarnings("boxing")
	private PKey(final String key, final T defaultValue) {
		super();
		// Both are required, because the default value also fixes the key's type.
		if (key == null || defaultValue == null) {
			throw new AssertionError("Cannot create preference key: null args");
		}

		this.actualKey = key;
		this.defaultValue = defaultValue;

		if (defaultValue instanceof String) {
			this.valueType = PType.STRING;
		} else if (defaultValue instanceof Integer) {
			this.valueType = PType.INT;
		} else if (defaultValue instanceof Boolean) {
			this.valueType = PType.BOOL;
		} else {
			throw new AssertionError("Cannot create preference key! Unsupported type:" + defaultValue.getClass().getName());
		}

	}



	/**
	 * Keys are equal by name alone; the default value and its type are ignored. hashCode uses the
	 * name too, so the two agree.
	 */
	@SuppressWarnings("boxing")
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof PKey<?>) {
			return this.actualKey.equals(((PKey<?>) obj).actualKey);
		}

		return false;
	}



	@Override
	public int hashCode() {
		return this.actualKey.hashCode();
	}



	public T getDefault() {
		return this.defaultValue;
	}

}
