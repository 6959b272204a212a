package eu.ixdavia.pnctrl.gui.handlers;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Responsible for managing Command objects.
 * 
 */
public final class Commands {
	/**
	 * The command manager singleton.
	 */
	public static final Commands INSTANCE = new Commands();
	
	/**
	 * (C) Triggers a DCP identify all action on the current interface.
	 * {@value}
	 */
	public static final String IDENTIFY_ALL = "IdentifyAll";

	/**
	 * (C) Selects a new DCP interface.
	 */
	public static final String SELECT_DEVICE = "SelectDevice"; //$NON-NLS-1$

	/**
	 * (C) Triggers a DCP identify filter action with the contained filter data.
	 */
	public static final String IDENTIFY_FIL = "IdentifyFiltered";

	/**
	 * (C) Triggers a DCP reset to factory defaults for all matching devices.
	 */
	public static final String RESET = "ResetToFactoryDefaults";

	/**
	 * (C) Triggers a DCP Get command for all matching devices.
	 */
	public static final String GET = "Get";

	/**
	 * (C) Triggers a DCP Set command for all matching devices.
	 */
	public static final String SET = "Set";

	/**
	 * (C) Triggers a DCP signal command for all matching devices.
	 */
	public static final String SIGNAL = "Signal";

	/**
	 * (C) set sort needs a parameter, if the parameter is not a valid field, no
	 * changes done.
	 */
	public static final String SET_SORTING = "setSorting";

	/**
	 * (C) opens the selected items into the internal or external browser.
	 */
	public static final String OPEN_IN_BROWSER = "openInBrowser";

	/**
	 * (C) Load a batch file.
	 */
	public static final String LOAD_BATCH = "loadBatch";

	/**
	 * Returned for unknown keys so getHandler never yields null. It is initialised after INSTANCE,
	 * so it is still null while the constructor runs.
	 */
	private static final Handler NULLHANDLER = new NullHandler();

	/**
	 * Filled once in the constructor and only read afterwards.
	 */
	private Map<String, Handler> handlers;
	/**
	 * Guarded by synchronizing on the set itself in lock, unlock and isLocked.
	 */
	private EnumSet<CommandLock> locks;

	/**
	 * (OC) Shows the about dialog.
	 */
	public static final String ABOUT = "About";

	/**
	 * (OC) Shows the help documentation.
	 */
	public static final String HELP = "Help";

	/**
	 * (OC) Shows the settings preference page.
	 */
	public static final String PREFERENCES = "Preferences";

	/**
	 * (OC) Exit the application.
	 */
	public static final String EXIT = "Exit";

	/**
	 * (OC) Clear the log contents.
	 */
	public static final String CLEAR_LOG = "ClearLog";

	/**
	 * (OC) Save the log contents.
	 */
	public static final String SAVE_LOG_AS = "SaveLogAs";

	/**
	 * (OC) starts the batch wizard.
	 */
	public static final String BATCH_WIZARD = "BatchWizard";

	/**
	 * (OC) opens a dialog for the user to enter a custom get identifier.
	 */
	public static final String CUSTOM_GET = "CustomGet";

	/**
	 * (OC) opens a dialog for the user to set a new custom identifier.
	 */
	public static final String CUSTOM_SET = "CustomSet";

	/**
	 * (OC) opens a dialog for a user to enter parameters for a custom signal.
	 */
	public static final String CUSTOM_SIGNAL = "CustomSignal";

	/**
	 * (OC) opens a dialog for the user to enter a custom filter block of data.
	 */
	public static final String CUSTOM_RESET = "CustomReset";

	/**
	 * (OC) set the presentation style of the devices.
	 */
	public static final String SET_PRESENTATION = "SetPresentation";

	/**
	 * (OC) show the welcome screen if not already shown
	 */
	public static final String SHOW_WELCOME = "ShowWelcome";

	/**
	 * (OC) export a CSV file of current device list.
	 */
	public static final String CSV_EXPORT = "CSVExport";

	/**
	 * (OC) export a pdf form of the current device list.
	 */
	public static final String PDF_EXPORT = "PDFExport";

	/**
	 * (OC) Set IP settings of the selected device.
	 */
	public static final String SET_IP = "SetIP";

	/**
	 * (OC) Set the station name of the selected device.
	 */
	public static final String SET_STATIONNAME = "SetStationName";

	/**
	 * (OC) set the station name using the CSV file data on the corresponding
	 * IP-addresses.
	 */
	public static final String CUSTOM_SETNAME = "CustomSetName";

	/**
	 * (OC) set the ip-address of a device using the CSV-file data, the IP
	 * should be located on the corresponding IP-address.
	 */
	public static final String CUSTOM_SETIP = "CustomSetIP";

	/**
	 * (OC) open a CSV device file.
	 */
	public static final String OPEN_DEVICES_FILE = "OpenDevicesFile";

	/**
	 * (OC) save the current list of devices to a file.
	 */
	public static final String SAVE_DEVICES_FILE_AS = "SaveDevicesFileAs";

	/**
	 * (OC) search for devices based on predetermined protocols in the settings.
	 */
	public static final String MULTI_PROTOCOL_SEARCH = "MultiProtocolSearch";

	/**
	 * (OC) sniff the network for DCP traffic and display in the device
	 * application list.
	 */
	public static final String DCP_IDENTIFY_SNIFF = "DCPIdentifySniff";

	/**
	 * (OC) refresh the currently shown devices using their IP addresses. This
	 * command may NOT complete successfully all the time.
	 */
	public static final String REFRESH = "Refresh";

	/**
	 * One handler instance per key, shared by every call. Putting a key twice keeps only the later
	 * handler.
	 */
	private Commands() {
		/*
		 * Handlers receive a Context, which allows for different data/state.
		 * If a value is not defined in a child context, the wider (parent)
		 * context is used.
		 */
		handlers = new HashMap<String, Handler>();
		locks = EnumSet.noneOf(CommandLock.class);
		handlers.put(IDENTIFY_ALL, new IdentifyAllHandler());
		handlers.put(SELECT_DEVICE, new SelectDeviceHandler());
		handlers.put(IDENTIFY_FIL, new IdentifyHandler());
		handlers.put(GET, new GetHandler());
		handlers.put(SET, new SetHandler());
		handlers.put(SIGNAL, new SignalHandler());
		handlers.put(RESET, new ResetHandler());
		handlers.put(SET_SORTING, new SetSortingHandler());
		handlers.put(OPEN_IN_BROWSER, new OpenInBrowserHandler());
		handlers.put(LOAD_BATCH, new LoadBatchHandler());
		handlers.put(BATCH_WIZARD, new BatchWizardHandler());
		handlers.put(ABOUT, new AboutHandler());
		handlers.put(HELP, new HelpContentsHandler());
		handlers.put(PREFERENCES, new PreferencesHandler());
		handlers.put(EXIT, new ExitHandler());
		handlers.put(CLEAR_LOG, new ClearLogHandler());
		handlers.put(SAVE_LOG_AS, new SaveLogHandler());
		handlers.put(CUSTOM_GET, new CustomGetHandler());
		handlers.put(CUSTOM_SET, new CustomSetHandler());
		handlers.put(CUSTOM_SIGNAL, new CustomSignalHandler());
		handlers.put(CUSTOM_RESET, new CustomResetHandler());
		handlers.put(SET_PRESENTATION, new SetPresentationHandler());
		handlers.put(SHOW_WELCOME, new ShowWelcomeHandler());
		handlers.put(CSV_EXPORT, new CSVExportHandler());
		handlers.put(PDF_EXPORT, new PDFExportHandler());
		handlers.put(SET_IP, new SetIPHandler());
		handlers.put(SET_STATIONNAME, new SetStationNameHandler());
		handlers.put(CUSTOM_SETNAME, new CustomSetNameHandler());
		handlers.put(CUSTOM_SETIP, new CustomSetIPHandler());
		handlers.put(OPEN_DEVICES_FILE, new OpenDevicesHandler());
		handlers.put(SAVE_DEVICES_FILE_AS, new SaveDevicesHandler());
		handlers.put(MULTI_PROTOCOL_SEARCH, new MultiProtocolSearchHandler());
		handlers.put(DCP_IDENTIFY_SNIFF, new DCPSniffHandler());
		handlers.put(REFRESH, new RefreshHandler());
	}

	/**
	 * Check if a handler of the given id exists.
	 * 
	 * @param handler
	 *            the handler identifier.
	 * @return true if it exists.
	 */
	public boolean hasHandler(String handler) {
		return handlers.containsKey(handler);
	}

	/**
	 * Get a handler for use. If it does not exist, a null handler is returned.
	 * 
	 * @param handler
	 *            a handler identifier to return.
	 * @return a handler object, not null.
	 */
	public Handler getHandler(String handler) {
		// Unknown or null keys fall back to the no-op handler.
		Handler h = handlers.get(handler);
		if (null == h) {
			h = NULLHANDLER;
		}
		return h;
	}

	/**
	 * Check if the given handler can execute in the given context.
	 * 
	 * @param handlerKey
	 *            the handler to check
	 * @param context
	 *            the context to check
	 * @return true if the handler exists and can execute.
	 */
	public boolean canExecute(String handlerKey, Context context) {
		// Unknown keys give false. The NullHandler would answer false as well.
		return hasHandler(handlerKey) && getHandler(handlerKey).canExecute(
				context);
	}

	/**
	 * Execute the command handler in the given context.
	 * 
	 * @param handlerKey
	 *            the handler to execute.
	 * @param context
	 *            the context to execute the handler in.
	 */
	public void execute(String handlerKey, Context context) {
		// An unknown key silently does nothing.
		getHandler(handlerKey).execute(context);
	}

	/**
	 * Check if the given handler can execute using the root context.
	 * 
	 * @param handlerKey
	 * @return true if so.
	 */
	public boolean canExecute(String handlerKey) {
		// The root context holds only the Logger, so handlers that need other objects report false
		// here.
		return hasHandler(handlerKey) && getHandler(handlerKey).canExecute(
				Context.ROOT);
	}

	/**
	 * Execute the handler against the root context.
	 * 
	 * @param handlerKey
	 */
	public void execute(String handlerKey) {
		getHandler(handlerKey).execute(Context.ROOT);
	}

	/**
	 * Marks the given lock as locked.
	 * 
	 * @param lock
	 *            the lock to lock.
	 */
	public void lock(CommandLock lock) {
		synchronized (locks) {
			// Not counted: locking twice and unlocking once leaves the lock released.
			locks.add(lock);
		}
	}

	/**
	 * Unlocks the identifier.
	 * 
	 * @param lock
	 *            the lock to unlock.
	 */
	public void unlock(CommandLock lock) {
		synchronized (locks) {
			// Removing a lock that is not held has no effect.
			locks.remove(lock);
		}
	}

	/**
	 * Check if the given lock is locked or not.
	 * 
	 * @param lock
	 *            the lock to check
	 * @return true if it's already locked.
	 */
	public boolean isLocked(CommandLock lock) {
		synchronized (locks) {
			return locks.contains(lock);
		}
	}

	private static class NullHandler implements Handler {

		@Override
		public boolean canExecute(Context c) {
			// Never enabled, so menus bound to unknown keys stay disabled.
			return false;
		}

		@Override
		public void execute(Context context) {
			// does nothing.
			return;
		}

	}

}
