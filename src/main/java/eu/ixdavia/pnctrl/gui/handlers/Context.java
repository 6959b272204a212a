package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A context holds the relevant variables for dealing with a handler.
 * 
 */
public final class Context {

	/**
	 * The utility command context. Contains the Logger object only.
	 */
	public static final Context ROOT = new Context(null);

	private final Map<Class<?>, Object> objects;
	private final Context parent;

	static {
		// Runs after ROOT is created, because the static field is declared above this block.
		ROOT.set(Logger.class,
				Application
						.getLogger(Context.class.getPackage().getName()));
	}

	/**
	 * Private; children are made only through createChild, and only ROOT has no parent.
	 */
	private Context(Context p) {
		parent = p;
		objects = new HashMap<Class<?>, Object>();
	}

	/**
	 * Check if this context has an object of the given class.
	 * 
	 * @param source
	 *            the object type to check for
	 * @return true if so.
	 */
	public boolean has(Class<?> source) {
		Context context = this;
		while (null != context) {
			// Unlike get, this counts a key mapped to null as present.
			if (context.objects.containsKey(source)) {
				return true;
			}
			context = context.parent;
		}
		return false;
	}

	/**
	 * Retrieve an object form the context. Only look up actual objects,if a
	 * sub-class exists, this won't "find" it.
	 * 
	 * @param <T>
	 *            the type to look for.
	 * @param source
	 *            the class type
	 * @return the actual object, or null if not present.
	 */
	public <T> T get(Class<T> source) {
		Context context = this;
		while (null != context) {
			@SuppressWarnings("unchecked")
			T ob = (T) context.objects.get(source);
			// A null value counts as absent, so set(type, null) in a child does not hide the
			// parent's value.
			if (null != ob) {
				return ob;
			}
			context = context.parent;
		}
		return null;
	}

	/**
	 * Add the new object to the context.
	 * 
	 * @param <T>
	 *            the object type.
	 * @param sink
	 *            the class or a super class of the object.
	 * @param val
	 *            the object to insert
	 */
	public <T> void set(Class<T> sink, T val) {
		// Keyed by the exact class given. get with a subclass or superclass finds nothing.
		objects.put(sink, val);
	}

	/**
	 * Create a child context object. Eg a context that has a parent, and
	 * therefore can see all parameters set in this context, but this new
	 * context is a kind of overlay.
	 * 
	 * @return the new context.
	 */
	public Context createChild() {
		return new Context(this);
	}
}
