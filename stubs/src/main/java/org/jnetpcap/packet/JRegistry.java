/*
 * Stand-in: a small replacement of jNetPcap 1.x's JRegistry, the header registry. A registered
 * header class names with its @Bind methods the header it follows; JPacket.scan asks them, in
 * registration order, which header comes next. Registering a class also registers the classes it
 * binds to. 802.1Q after Ethernet is built in.
 */
package org.jnetpcap.packet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jnetpcap.packet.annotate.Bind;
import org.jnetpcap.packet.annotate.Header;
import org.jnetpcap.protocol.lan.IEEE802dot1q;

public final class JRegistry {

	public static final int ETHERNET_ID = 1;

	private static final List<Class<?>> HEADERS = new CopyOnWriteArrayList<Class<?>>();
	private static final List<Method> BINDINGS = new CopyOnWriteArrayList<Method>();

	static {
		try {
			register(IEEE802dot1q.class);
		} catch (RegistryHeaderErrors exc) {
			throw new ExceptionInInitializerError(exc);
		}
	}

	private JRegistry() {
	}

	/** Registers a header class and returns its id; a class registered before keeps its id. */
	public static synchronized int register(Class<? extends JHeader> clazz)
			throws RegistryHeaderErrors {
		if (HEADERS.contains(clazz)) {
			return ETHERNET_ID + 1 + HEADERS.indexOf(clazz);
		}
		if (clazz.getAnnotation(Header.class) == null) {
			throw new RegistryHeaderErrors(clazz.getName() + " has no @Header annotation");
		}
		HEADERS.add(clazz);
		for (Method method : clazz.getDeclaredMethods()) {
			final Bind bind = method.getAnnotation(Bind.class);
			if (bind == null) {
				continue;
			}
			if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 2
					|| !JHeader.class.isAssignableFrom(bind.to())) {
				throw new RegistryHeaderErrors(method + " is no static binding (JPacket, header)");
			}
			BINDINGS.add(method);
			if (bind.to().getAnnotation(Header.class) != null) {
				register(bind.to().asSubclass(JHeader.class));
			}
		}
		return ETHERNET_ID + HEADERS.size();
	}

	static JHeader newHeader(Class<? extends JHeader> clazz) {
		try {
			return clazz.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException exc) {
			throw new IllegalStateException(exc);
		}
	}

	/** The header that follows the given one at the given offset, or null. */
	static JHeader next(JPacket packet, JHeader parent, int offset) {
		for (Method method : BINDINGS) {
			if (method.getAnnotation(Bind.class).to() != parent.getClass()) {
				continue;
			}
			final JHeader child = newHeader(method.getDeclaringClass().asSubclass(JHeader.class));
			if (offset + child.getHeaderLength() > packet.size()) {
				continue;
			}
			child.bind(packet, offset);
			try {
				method.setAccessible(true);
				if (Boolean.TRUE.equals(method.invoke(null, packet, parent))) {
					return child;
				}
			} catch (IllegalAccessException | InvocationTargetException exc) {
				throw new IllegalStateException(exc);
			}
		}
		return null;
	}
}
