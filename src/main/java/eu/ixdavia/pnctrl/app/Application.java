/*
 * Keeps one application-wide instance that holds the DCP controller, gives out loggers that share
 * one log file, resets the JVM default locale from the stored language preference, and runs a
 * small typed publish/subscribe bus. Event constants are the keys of a map of handler lists;
 * subscribe and unsubscribe edit those lists, and fire passes a payload of the matching type to
 * each handler. The controller must be installed with setDCController before getDController
 * returns anything but null.
 */
package eu.ixdavia.pnctrl.app;

import eu.ixdavia.pnctrl.model.DeviceFileContents;
import eu.ixdavia.pnctrl.model.GetResult;
import eu.ixdavia.pnctrl.model.Response;
import eu.ixdavia.pnctrl.model.SearchResult;
import eu.ixdavia.pnctrl.model.SetResult;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * This class abstracts the whole application, its settings, application scope services such as logging 
 * and event handling routines.
 *
 */
public final class Application {
	       
	public static final boolean DEBUG = true;
	
	public static final boolean DEBUG_NO_NET = false;
	
	/**
	 * Captured once at class load, so reloadLocales can return to the startup locale even after
	 * Locale.setDefault has changed it.
	 */
	public static final Locale DEFAULT_LOCALE = Locale.getDefault();
	
	public static final Version PCT_VERSION = Version.APPLICATION;
	
	public static final String COMMERCIAL_NAME = "PROFINET SET";
	
	public static final Application INSTANCE = new Application();
		
	/**
	 * This is the file separator string for the OS. On Windows this is "\", 
	 * on Linux and OS X this is "/".
	 */
	private static final String SEPARATOR = File.separator;
	
	/**
	 * File handler for log file.
	 */
	private static FileHandler fhandler;
	
	/**
	 * Interface to dcp layer
	 */
	private IDCPController controller;
	
	/**
	 * Event listeners
	 */
	private final Map<Event<?>, List<EventHandler<?>>> eventHandlers = new HashMap<Event<?>, List<EventHandler<?>>>();
	
	private Application() {		
		
	}
	
	/**
	 * The file handler is created lazily on the first call and shared by every logger after that;
	 * if creating it fails, the stack trace is printed, the logger is returned without it, and the
	 * next call tries again because the field stays null.
	 */
	public static Logger getLogger(String packageName) {
		
		Logger logger = Logger.getLogger(packageName);
		
		if (fhandler == null) {
			try {
				fhandler = new FileHandler(System.getProperty("user.home") + SEPARATOR + "profinetset.log");
				fhandler.setFormatter(new SimpleFormatter());
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (fhandler != null) {			
			// Removing before adding stops repeated calls for the same name from attaching the
			// shared handler twice, which would write each record twice.
			logger.removeHandler(fhandler);
			logger.addHandler(fhandler);
		}
		
		return logger;
	}
	
	public void reloadLocales(IMessages[] messages) {
		
		// With no stored language key, the locale falls back to the one captured at startup;
		// otherwise the key is used as a language code, and only the JVM default locale is
		// changed.
		String langKey = Preferences.INSTALLATION_SCOPE.get(Preferences.P_LANGUAGE);
		Locale locale;
		if (langKey == null) {
			locale = DEFAULT_LOCALE;
		}
		else { 
			locale = new Locale(langKey);
		}
		
		Locale.setDefault(locale);
	}
	
	public IDCPController getDController() {
		return controller;
	}
	
	public void setDCController(Iface device) {
		// Each call replaces the controller with a new one bound to the given interface.
		controller = new DController(device);
	}

	/**
	 * Handlers are kept per event in the order they subscribed, and a handler already in the list
	 * (by equals) is not added again.
	 */
	public <T> void subscribe(Event<T> event, EventHandler<T> handler) {
		List<EventHandler<?>> handlers;
		if (eventHandlers.containsKey(event)) {
			handlers = eventHandlers.get(event);
		}
		else {
			handlers = new ArrayList<EventHandler<?>>();
			eventHandlers.put(event, handlers);
		}
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
	}
	
	public <T> void unsubscribe(Event<T> event, EventHandler<T> handler) {
		if (eventHandlers.containsKey(event)) {
			eventHandlers.get(event).remove(handler);
		}
	}
	
	/**
	 * The class argument only fixes the type parameter; Event does not override equals or
	 * hashCode, so events match by instance and two calls with the same name give two separate
	 * events.
	 */
	public <T> Event<T> newEventType(Class<T> clazz, String name) {
		return new Event<T>(name);
	}
	
	@SuppressWarnings({"rawtypes", "unchecked" })
	public <T> void fire(Event<T> event, T eventObject) {
		// Handlers run on the caller's thread in the order they subscribed; an exception from one
		// handler is logged and printed, and the rest still run.
		if (eventHandlers.containsKey(event)) {
			for (EventHandler<?> handler : eventHandlers.get(event)) {
				try {
					((EventHandler)handler).trigger(eventObject);
				}
				catch (Exception exception) {
					Logger logger = getLogger(getClass().getPackage().getName());
					logger.severe(Messages.getString("applicatio0") + //$NON-NLS-1$
								  Messages.getString("applicatio1") + //$NON-NLS-1$
								  event.toString() + "\n" + //$NON-NLS-1$
								  Messages.getString("applicatio3") + //$NON-NLS-1$
								  exception.toString());
					exception.printStackTrace();
				}
			}
		}
	}
	
	public static final class Event<T> {
		
		public static final Event<SearchResult> DISCOVERY_MADE = event("Discovery made"); 
		
		public static final Event<String> STATUS = event("Status"); 
		
		public static final Event<GetResult> GET_RESULTS = event("Get result"); 
		
		public static final Event<SetResult> SET_RESULTS = event("Set result");
		
		public static final Event<SearchResult> IDENTIFY_RESULTS = event("Identify result");
		
		public static final Event<Response> SIGNAL_RESULT = event("Signal result");
		
		public static final Event<Response> RESET_RESULT = event("Reset result");
		
		public static final Event<Iface> IFACE_CHANGED = event("Interface changed");
		
		public static final Event<DeviceFileContents> OPEN_DEVICE_FILE = event("Open device file");
				
		private static <U> Event<U> event(String name) {
			return new Event<U>(name);
		}
		
		private final String name;
		
		private Event(String name) {
			this.name = name;
		}
		
		@Override
		public String toString() {
			return name;
		}
	}
	
	public static interface EventHandler<T> {
		
		public void trigger(T eventObj);
		
	}
}
