/*
 * Starts the application and builds its single main shell. main loads locales, parses the command
 * line into ExecutionArguments stored in the root Context, and optionally starts an update check
 * and a splash before opening the window. createContents creates the shell first, because
 * createWindowContext stores it in a child Context shared by the menu, toolbar, canvas, properties
 * and status views. The layout has a vertical sash with the canvas and properties side by side on
 * top and a tab folder underneath. open() then runs the SWT event loop until the shell is
 * disposed.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RecentFiles;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.DragAndDropHandler;
import eu.ixdavia.pnctrl.gui.handlers.HelpTab;
import eu.ixdavia.pnctrl.gui.res.Icons;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.ExecutionArguments;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.io.File;
import java.util.logging.Level;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/***
 * This is the main window of PN Controller application.
 */

public class MainWindow {
	private Shell shell;

	/**
	 * Upper bound on file arguments taken from the command line; parseArgs compares it against the
	 * count of existing files it has accepted so far.
	 */
	private final static int MAX_FILES_OPEN_CMDLINE = 10;

	public static void main(String[] args) {
		// Locales are loaded before anything else so later steps such as the splash and the window
		// title can use localized text.
		Application.INSTANCE.reloadLocales(null);
		ExecutionArguments arguments = parseArgs(args);

		// Stored in the root context before the window exists, so the child context made in
		// createWindowContext can look the arguments up.
		Context.ROOT.set(ExecutionArguments.class, arguments);

		if (Preferences.INSTALLATION_SCOPE.get(GuiPreferences.P_UPDATES)) {
			UpdateManager.INSTANCE.asyncCheckVersion();
		}
		if (Preferences.INSTALLATION_SCOPE.get(GuiPreferences.P_SPLASH)) {
			// A splash failure is printed and startup carries on without it.
			try {
				new Splash().show(new Display());
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		try {
			MainWindow window = new MainWindow();
			window.setWindowExceptionHandler();
			window.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the arguments in order. Each one that names an existing file is added as a file to
	 * open, and nonexistent paths are skipped without counting. A "-updates" followed by another
	 * argument sets the update URL and ends parsing, so anything after that value is ignored. If
	 * "-updates" is the last argument, it falls through to the file branch instead.
	 */
	private static ExecutionArguments parseArgs(String[] args) {
		int openFileCount = 0;
		ExecutionArguments arguments = new ExecutionArguments();
		for (int i = 0; i < args.length; ++i) {
			if ("-updates".equals(args[i]) && i < args.length - 1) {
				String maybeurl = args[i + 1];
				// One surrounding quote is stripped from each end, so "\"abc\"" becomes "abc"; a
				// value quoted on one side only loses just that quote.
				if (maybeurl.startsWith("\"")) {
					maybeurl = maybeurl.substring(1);
				}
				if (maybeurl.endsWith("\"")) {
					maybeurl = maybeurl.substring(0, maybeurl.length() - 1);
				}
				UpdateManager.INSTANCE.setURL(maybeurl);
				break;
			} else {
				if (openFileCount > MAX_FILES_OPEN_CMDLINE) {
					break;
				}
				File tryFile = new File(args[i]);
				if (tryFile.exists()) {
					arguments.addFile(args[i]);
					openFileCount++;
				}
			}
		}
		return arguments;
	}

	/**
	 * Open the window.
	 */
	public void open() {
		// Runs the SWT event loop: readAndDispatch returns false when the queue is empty, and the
		// thread then sleeps until the next event arrives.
		Display display = Display.getDefault();
		createContents();
		shell.open();
		shell.layout();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}

	/**
	 * Create contents of the window.
	 */
	protected void createContents() {
		shell = new Shell();
		shell.setSize(800, 600);
		shell.setText(Messages.MainWindow0);
		shell.setLayout(new GridLayout(1, false));
		setIcon();

		// The shell is already set here, so the context holds the real shell for every view built
		// below.
		Context context = createWindowContext();
		Menu menu = new Menu(shell, SWT.BAR);
		shell.setMenuBar(menu);
		MainMenu mainMenu = new MainMenu(menu, context);
		mainMenu.create();
		// Registered after create(), so anything that reads MainMenu from the context gets a fully
		// built menu.
		context.set(MainMenu.class, mainMenu);
		preselectDevice();

		CoolBar coolBar = new CoolBar(shell, SWT.FLAT);
		Rectangle area = shell.getClientArea();
		coolBar.setLocation(area.x, area.y);
		new Toolbar(coolBar, context).create();
		coolBar.pack();

		SashForm verticalSash = new SashForm(shell, SWT.VERTICAL);
		verticalSash.setLayoutData(new GridData(GridData.FILL_BOTH));
		SashForm horizontalSash = new SashForm(verticalSash, SWT.HORIZONTAL);
		CTabFolder bottomPanel = new CTabFolder(verticalSash, SWT.BORDER);
		// The first child, the horizontal sash, gets 80% of the height and the bottom tab folder
		// gets 20%.
		verticalSash.setWeights(new int[] { 800, 200 });

		bottomPanel.setUnselectedImageVisible(true);
		bottomPanel.setUnselectedCloseVisible(true);
		bottomPanel.setMaximizeVisible(false);
		bottomPanel.setMinimizeVisible(false);

		Composite centralArea = new Composite(horizontalSash, SWT.BORDER);
		centralArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		Composite rightPanel = new Composite(horizontalSash, SWT.BORDER);
		// Canvas area on the left gets 70% of the width and the properties panel on the right gets
		// 30%.
		horizontalSash.setWeights(new int[] { 700, 300 });
		rightPanel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, true));

		@SuppressWarnings("deprecation")
		ResourceManager manager = JFaceResources.getResources();

		new Canvas(context).createContents(centralArea);
		new PropertiesView(context).createContents(rightPanel);

		CTabItem statusItem = new CTabItem(bottomPanel, SWT.NONE);
		Composite statusArea = new Composite(bottomPanel, SWT.NONE);
		statusArea.setLayoutData(new GridData(GridData.FILL_BOTH));
		new StatusView(context).createContents(statusArea);
		statusItem.setControl(statusArea);
		statusItem.setText(Messages.MainWindow_4);
		statusItem.setImage(manager.createImage(Icons.LOG16.getIm()));
		// Index 0 is the status tab, because it is added before the help tab.
		bottomPanel.setSelection(0);

		new HelpTab().create(bottomPanel);

		new DragAndDropHandler(shell, context);
	}

	private Context createWindowContext() {
		Context context = Context.ROOT.createChild();
		context.set(Shell.class, shell);
		context.set(SelectionService.class, new SelectionServiceImpl());
		context.set(RecentFiles.class, new RecentFiles());
		return context;
	}

	private void setIcon() {
		Image image = Icons.APPICO48.getIm().createImage();
		shell.setImage(image);
	}

	private void setWindowExceptionHandler() {
		// The JFace-wide handler logs the message at SEVERE under this package's logger name and
		// prints the stack trace.
		Window.setExceptionHandler(new Window.IExceptionHandler() {
			public void handleException(Throwable throwable) {
				Application
						.getLogger(this.getClass().getPackage().getName())
				.severe(throwable.getMessage());
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * Reselects the network interface saved by name. The index stored is the position of the first
	 * interface with that name in the enumeration order, for example 2 when it is the third
	 * interface. Only one matching interface is ever tried, and the method returns after it
	 * whether or not it could be used.
	 */
	private void preselectDevice() {
		String name = Preferences.INSTALLATION_SCOPE.get(Preferences.P_IFACE_NAME);
		if (name == null || name.isEmpty()) {
			return;
		}
		int i = 0;
		for (Iface iface : Sockets.INSTANCE.getInterfaces()) {
			if (name.equals(iface.getName())) {
				byte[] hwAddress;
				byte[] ipAddress;
				try {
					hwAddress = iface.getHwAddress();
					ipAddress = iface.getNetworkAddress();
					// The interface is used only when its hardware address has MAC length and its
					// network address has IPv4 length; otherwise the same warning path as an
					// unavailable address is taken.
					if (hwAddress.length != Address.AddressType.MAC.getLength()
							|| ipAddress.length != Address.AddressType.IP4.getLength()) {
						throw new Iface.AddressNotAvailableException("");
					}
					Preferences.INSTANCE_SCOPE.set(Preferences.P_IFACE_INDEX, i);
					Application.INSTANCE.setDCController(iface);
				} catch (Iface.AddressNotAvailableException anae) {
					Application
					.getLogger(getClass().getPackage().getName())
					.log(Level.WARNING, "Previous network interface \""
							+ iface.getName()
							+ "\" was not selected at system start, because address is not available.");
				}
				return;
			}
			++i;
		}
	}
}
