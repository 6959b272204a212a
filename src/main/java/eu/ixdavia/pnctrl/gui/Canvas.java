/*
 * Builds and runs the tabbed folder that shows device lists, and lets other parts of the GUI reach
 * it through the parent context. The constructor registers a CanvasContents and an ITabArea
 * implementation in that context. createContents then builds the CTabFolder, subscribes handlers
 * to Application events and opens any files named on the command line. Each handler passes its
 * event to an on* method, which posts the widget work to the display thread with asyncExec; there
 * tabs are created, selected or merged with new data. The folder and manager fields stay null
 * until createContents runs, so the registered services depend on that call having happened.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RecentFiles;
import eu.ixdavia.pnctrl.gui.handlers.CanvasContents;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.DeviceListRefresh;
import eu.ixdavia.pnctrl.gui.handlers.DeviceListRefreshException;
import eu.ixdavia.pnctrl.gui.handlers.DevicePresenter;
import eu.ixdavia.pnctrl.gui.handlers.Dialogs;
import eu.ixdavia.pnctrl.gui.handlers.SafeEventHandler;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceDeserializator;
import eu.ixdavia.pnctrl.model.DeviceFileContents;
import eu.ixdavia.pnctrl.model.DeviceUpdate;
import eu.ixdavia.pnctrl.model.ExecutionArguments;
import eu.ixdavia.pnctrl.model.GetResult;
import eu.ixdavia.pnctrl.model.SearchResult;
import eu.ixdavia.pnctrl.model.SetResult;
import eu.ixdavia.pnctrl.model.XMLDeviceDeserializator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The GUI element for the main part of the application: the tabbed folder.
 */
public class Canvas {
	/**
	 * Resource manager for the tabs.
	 */
	private ResourceManager manager;
	
	/**
	 * The context of this GUI element.
	 */
	private final Context context;
	
	/**
	 * The SWT element representing the tabbed folder.
	 */
	private CTabFolder folder;
	
	/**
	 * The special tab for displaying the result of the 'Identify All'
	 * operations.
	 */
	private CanvasTab allTab;
	
	/**
	 * The list of currently displayed tabs.
	 */
	private List<CanvasTab> tabs = new ArrayList<CanvasTab>();
	
	/**
	 * Create a Canvas and initialize its context.
	 * 
	 * @param parent the parent context
	 */
	public Canvas(Context parent) {
		// Tabs get this child context, while the two services are placed in the parent so that
		// sibling GUI elements sharing the parent can look them up.
		this.context = parent.createChild();
		parent.set(CanvasContents.class, new CanvasContentsImpl());
		parent.set(ITabArea.class, new TabAreaImpl());
	}
	
	/**
	 * Create and load the canvas contents.
	 * 
	 * @param parent the canvas SWT element
	 */
	public void createContents(Composite parent) {
		// The local manager is bound to the parent composite, so images and fonts allocated
		// through it are released when that composite is disposed.
		this.manager = new LocalResourceManager(JFaceResources.getResources(),
				parent);
		
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new FillLayout());		
		folder = new CTabFolder(parent, SWT.BORDER);
		folder.setUnselectedImageVisible(true);
		folder.setUnselectedCloseVisible(true);
		folder.setMaximizeVisible(false);
		folder.setMinimizeVisible(false);
		if (Preferences.INSTALLATION_SCOPE.get(GuiPreferences.P_WELCOME)) {
			new WelcomeTab(context).create(folder, manager);
		}
		
		// SWT ignores an out-of-range index, so this is harmless when no welcome tab was created.
		folder.setSelection(0);
		
		Application.INSTANCE.subscribe(Application.Event.DISCOVERY_MADE,
				new SafeEventHandler<SearchResult>(context) {
			protected void execute(SearchResult eventData) {
				Canvas.this.onDiscoveryMade(eventData);
			}
		});
		// Each handler subscribes itself in its constructor; the instances are kept only by the
		// Application subscription, so no field is needed.
		new GetResultHandler();
		new SetResultHandler();
		new IdentifyResultHandler();
		new OpenDeviceFileHandler();

		// Command-line files are opened last, after the folder exists, and their tabs are not
		// selected.
		ExecutionArguments arguments = context.get(ExecutionArguments.class);
		openFilesFromCmdLine(arguments);
	}

	/**
	 * Loads each file and collects problems so that at most one error dialog and one warning
	 * dialog appear. Only the first failure's reason is kept, and it is shown only when exactly
	 * one file failed. For example, if a.xml fails to parse and b.xml holds no devices,
	 * fileFailures is 2 and the multi-file message lists "a.xml b.xml " without reasons. A version
	 * mismatch is counted whether or not the load succeeded.
	 */
	private void openFilesFromCmdLine(ExecutionArguments arguments) {
		String failMessage = null;
		int fileFailures = 0;
		String failedFileNames = "";
		String notCompatibleFileNames = "";
		int notCompatibles = 0;
		DeviceDeserializator deserializator = new XMLDeviceDeserializator();
		for (int i = 0; i < arguments.fileCount(); ++i) {
			String fileName = arguments.getFile(i);
			DeviceDeserializator.Result result =
					deserializator.deserialize(fileName);
			if (result.success) {
				if (!result.compatibleVersion) {
					++notCompatibles;
					notCompatibleFileNames += fileName + " ";
				}
				Collection<Device> devices = result.devices;
				// A file that parses but yields no devices counts as a failure with its own
				// message instead of opening an empty tab.
				if (devices.isEmpty()) {
					++fileFailures;
					failedFileNames += fileName + " ";
					if (1 == fileFailures)
						failMessage = Messages.Canvas_0;
				} else {
					CanvasTab tab = newTab(CanvasTab.TabKind.FROM_FILE);
					tab.set(devices);
					tab.setProperties(new SearchResult(devices, result.header));
					tab.setName(new File(fileName).getName());
					tab.setFile(fileName);
					// RecentFiles is optional in the context; only files that produced a tab are
					// pushed.
					RecentFiles recentFiles = context.get(RecentFiles.class);
					if (recentFiles != null) {
						recentFiles.push(fileName);
					}
				}
			} else {
				++fileFailures;
				failedFileNames += fileName + " ";
				if (1 == fileFailures) {
					failMessage = result.message;
				}
				if (!result.compatibleVersion) {
					++notCompatibles;
					notCompatibleFileNames += fileName + " ";
				}
			}
		}
		if (1 == fileFailures)
			MessageDialog.openError(context.get(Shell.class),
					Messages.Canvas_1,
					Messages.Canvas_2 + failedFileNames + ": " + failMessage);
		else if (1 < fileFailures)
			MessageDialog.openError(context.get(Shell.class),
					Messages.Canvas_3,
					Messages.Canvas_4 + failedFileNames);
		if (1 == notCompatibles)
			MessageDialog.openWarning(context.get(Shell.class),
					Messages.Canvas_10,
					Messages.Canvas_11 + notCompatibleFileNames + Messages.Canvas_12 + Messages.Canvas_13);
		else if (1 < notCompatibles)
			MessageDialog.openWarning(context.get(Shell.class),
					Messages.Canvas_14,
					Messages.Canvas_15 + notCompatibleFileNames + Messages.Canvas_16 + Messages.Canvas_17);
	}

	/**
	 * Always appends a new welcome tab, even if one is already open, and selects it as the last
	 * item.
	 */
	public void showWelcome() {
		new WelcomeTab(context).create(folder, manager);
		folder.setSelection(folder.getItemCount() - 1);
	}

	/**
	 * When the result is empty no Identify All tab is created, but a live existing one is still
	 * cleared and selected. Otherwise the single allTab is reused unless its control was disposed,
	 * in which case a new one replaces it.
	 */
	private void onDiscoveryMade(final SearchResult newData) {
		folder.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (newData.isEmpty()) {
					MessageDialog.openInformation(folder.getShell(),
							Messages.canvas0,
							Messages.canvas1);
					if (allTab != null && !allTab.getControl().isDisposed()) {
						allTab.set(newData.getDevices());
						allTab.setProperties(newData);
						allTab.select();
					}
				} else {
					if (allTab == null || allTab.getControl().isDisposed()) {
						allTab = newTab(CanvasTab.TabKind.IDENTIFY_ALL);
					}
					allTab.set(newData.getDevices());
					allTab.setProperties(newData);
					allTab.select();
				}
			}
		});
	}

	/**
	 * The identified devices are merged into every open tab before the new tab is created, so the
	 * new tab is not merged with itself. Each non-empty result opens a new, selected tab.
	 */
	private void onIdentify(final SearchResult eventData) {
		folder.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (eventData.isEmpty())
					MessageDialog.openInformation(folder.getShell(),
							Messages.canvas2,
							Messages.canvas3);
				else {
					for (CanvasTab tab : tabs) {
						tab.merge(eventData.getDevices());
					}
					CanvasTab tab = newTab(CanvasTab.TabKind.IDENTIFY);
					tab.set(eventData.getDevices());
					tab.setProperties(eventData);
					tab.select();
				}
			}
		});
	}

	/**
	 * The dispose listener keeps the tabs list limited to tabs whose items still exist, so closing
	 * a tab in the GUI removes it from every later merge.
	 */
	private CanvasTab newTab(CanvasTab.TabKind kind) {
		final CanvasTab tab = new CanvasTab(kind, context);
		tab.create(folder, manager);
		tabs.add(tab);
		tab.getItem().addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				tabs.remove(tab);
			}
		});
		return tab;
	}

	/**
	 * Shared by set and get results; updates that affect no property are dropped before any work
	 * is posted to the display thread.
	 */
	public void onUpdate(final DeviceUpdate changes) {
		if (changes.getAffectedProperties().isEmpty())
			return;
		
		folder.getDisplay().asyncExec(new Runnable() {
			public void run() {
				for (CanvasTab tab : tabs) {
					tab.merge(changes);
				}
			}
		});
	}

	/**
	 * A file already shown is matched by exact path string; its tab is selected and nothing is
	 * reloaded. Unlike command-line opening, this path does not push to RecentFiles.
	 */
	private void onFileOpen(final DeviceFileContents contents) {
		folder.getDisplay().asyncExec(new Runnable() {
			public void run() {
				String filePath = contents.getFilePath();
				for (CanvasTab ctab : tabs) {
					if (filePath.equals(ctab.getFile())) {
						ctab.select();
						return;
					}
				}
				if (contents.getDevices().isEmpty()) {
					MessageDialog.openInformation(folder.getShell(),
							Messages.canvas2,
							Messages.Canvas_5);
				} else {
					CanvasTab tab = newTab(CanvasTab.TabKind.FROM_FILE);
					tab.set(contents.getDevices());
					tab.setProperties(new SearchResult(
							contents.getDevices(), contents.getHeader()));
					tab.setName(contents.getFileName());
					tab.setFile(filePath);
					tab.select();
				}
			}
		});
	}
	
	/**
	 * Implementation of the rest of the canvas elements.
	 */
	private class CanvasContentsImpl implements CanvasContents {
		/**
		 * Every method here delegates to whichever DevicePresenter the context holds, and answers
		 * as if the canvas were empty when there is none.
		 */
		public boolean isEmpty() {
			DevicePresenter tab = context.get(DevicePresenter.class);
			if (tab == null) {
				return true;
			}
			return tab.isEmpty();
		}

		public Iterator<Device> iterator() {
			DevicePresenter tab = context.get(DevicePresenter.class);
			if (tab == null) {
				return Arrays.asList(new Device[] {} ).iterator();
			}
			return tab.iterator();
		}

		public void showWelcome() {
			Canvas.this.showWelcome();
		}

		public Collection<Device> access() {
			DevicePresenter tab = context.get(DevicePresenter.class);
			if (tab == null) {
				return Collections.emptyList();
			}
			return tab.access();
		}

		/**
		 * Falls back to the presenter's devices when there is no Identify All tab or its item is
		 * disposed.
		 */
		public Collection<Device> allDevices() {
			if (allTab == null || allTab.getItem().isDisposed()) {
				return access();
			}
			return allTab.access();
		}

		public String get(SearchResult.Property propertyKey) {
			DevicePresenter tab = context.get(DevicePresenter.class);
			if (tab == null) {
				return null;
			}
			return tab.get(propertyKey);
		}

		public boolean canRefresh() {
			DevicePresenter tab = context.get(DevicePresenter.class);
			return (null != tab) && tab.canRefresh();
		}

		/**
		 * Acts only on an active presenter that has a reloader. On failure it reports the tab
		 * title and the exception message, then asks whether to close that tab.
		 */
		public void refresh() {
			DevicePresenter tab = context.get(DevicePresenter.class);
			if (null != tab && tab.isActive()) {
				DeviceListRefresh reloader = tab.getReloader();
				if (null != reloader) {
					try {
						reloader.refresh();
					} catch (DeviceListRefreshException dlre) {
						MessageDialog.openError(
								context.get(Shell.class),
								Messages.Canvas_7,
								Messages.Canvas_8
								+ reloader.getPresenter().getItem().getText()
								+ "\": " + dlre.getMessage());
						if (Dialogs.openConfirm(
								context.get(Shell.class),
								Messages.Canvas_18,
								Messages.Canvas_19)) {
							CanvasTab ctab = reloader.getPresenter();
							tabs.remove(ctab);
							// Disposing also fires the listener from newTab, which calls remove
							// again; removing an absent element from the list does nothing.
							ctab.getItem().dispose();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Handler of the update-devices events.
	 */
	private class SetResultHandler extends SafeEventHandler<SetResult> {
		/**
		 * Subscribing in the constructor means creating the instance is all that is needed to
		 * start receiving set results.
		 */
		public SetResultHandler() {
			super(context);
			Application.INSTANCE.subscribe(
					Application.Event.SET_RESULTS, this);
		}

		/**
		 * SetResult is handed over as a DeviceUpdate, so it takes the same merge path as get
		 * results.
		 */
		protected void execute(SetResult changes) {
			Canvas.this.onUpdate(changes);
		}
	}
	
	/**
	 * Handler of the refresh device list events.
	 */
	private class GetResultHandler extends SafeEventHandler<GetResult> {
		public GetResultHandler() {
			super(context);
			Application.INSTANCE.subscribe(
					Application.Event.GET_RESULTS, this);
		}

		protected void execute(GetResult changes) {
			Canvas.this.onUpdate(changes);
		}
	}
	
	/**
	 * Handler of the identify PNs events.
	 */
	private class IdentifyResultHandler extends SafeEventHandler<SearchResult> {
		public IdentifyResultHandler() {
			super(context);
			Application.INSTANCE.subscribe(
					Application.Event.IDENTIFY_RESULTS, this);
		}
		
		protected void execute(SearchResult eventData) {
			Canvas.this.onIdentify(eventData);
		}
	}
	
	/**
	 * Handler of the open device files events.
	 */
	private class OpenDeviceFileHandler extends SafeEventHandler<DeviceFileContents> {
		public OpenDeviceFileHandler() {
			super(context);
			Application.INSTANCE.subscribe(
					Application.Event.OPEN_DEVICE_FILE, this);
		}
		
		protected void execute(DeviceFileContents eventData) {
			Canvas.this.onFileOpen(eventData);
		}
	}
	
	/**
	 * Implementation of the tab management to be used by the tabs.
	 */
	private class TabAreaImpl implements ITabArea {
		/**
		 * The other tabs, that are not normal device lists.
		 */
		private final Map<Class<?>, ITab> otherTabs =
				new HashMap<Class<?>, ITab>();
		
		/**
		 * Add a tab to Canvas, initialize it.
		 * 
		 * @param tab the new tab
		 */
		public void addTab(ITab tab) {
			// Tabs are kept one per runtime class. A second tab of the same class is accepted only
			// once the earlier one is no longer shown, and it then replaces that entry in the map.
			ITab alreadyAdded = otherTabs.get(tab.getClass());
			if (null != alreadyAdded && alreadyAdded.isShown()) {
				throw new AssertionError("Tab of this class already added"); //$NON-NLS-1$
			}
			
			tab.create(folder, manager);
			otherTabs.put(tab.getClass(), tab);
		}
		
		/**
		 * Get the existing singleton tab of the given class.
		 * 
		 * @param tabType the type of the tab to retrieve
		 */
		@SuppressWarnings("unchecked")
		public <T> T getTab(Class<T> tabType) {
			// Returns null when no tab of exactly this class was added, including when a supertype
			// is passed. A tab that is no longer shown is still returned.
			return (T)otherTabs.get(tabType);
		}
	}
}
