/*
 * Builds one SWT tool bar inside a new CoolBar item, with push buttons and a drop-down button that
 * run command handlers, read-only combos for device sorting, device presentation and network
 * interface, and an invisible trailing combo. Buttons are kept as Tool pairs so refresh can enable
 * each one from its handler's canExecute against a child Context, and refresh reruns whenever the
 * selected Device changes. The combos write their choice into a context before running their
 * handler, then store it in preferences. Installation-scope preferences are committed when the
 * cool bar is disposed. Call create once after construction to build and lock the bar.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IPreferences;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.handlers.Commands;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.DevicePresentation;
import eu.ixdavia.pnctrl.gui.handlers.DeviceSortingType;
import eu.ixdavia.pnctrl.gui.handlers.Handler;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.CoolBar;
import org.eclipse.swt.widgets.CoolItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * Creates toolbar on demand.
 */
public class Toolbar {
	private static final String ICON_IDENTIFY_ALL = "icon_search20.png";
	private static final String ICON_IDENTIFY = "icon_identify20.png";
	
	private static final String ICON_LISTEN = "icon_listen20.png";
	/**
	 * Maximum length of interface name displayed in interface selection combo.
	 */
	private static final int COMBO_TLEN_TRESHOLD = 42;
	
	private final CoolBar parent;
	/**
	 * Installation-scope preferences that give the sorting and presentation combos their first
	 * selection and receive every later choice; they reach storage only through the commit in the
	 * dispose listener.
	 */
	private final IPreferences node = Preferences.INSTALLATION_SCOPE;
	/**
	 * Button items paired with their handlers; createButton and createButtonWithMenu add to it and
	 * refresh walks it.
	 */
	private final List<Tool> tools = new ArrayList<>();
	/**
	 * Child of the context given to the constructor; combo listeners set values on it, and
	 * handlers and safeExecute read from it.
	 */
	private final Context context;
	/**
	 * Owned by the cool bar, so images created through it are disposed together with the bar.
	 */
	private final ResourceManager manager;
	
	public Toolbar(CoolBar bar,Context parent) {
		this.parent = bar;
		// Here the parameter named parent is the Context, while the field parent holds the
		// CoolBar.
		this.context = parent.createChild();
		this.manager = new LocalResourceManager(JFaceResources.getResources(), bar);
		this.parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent event) {
				node.commit();
			}
		});
	}

	public void create() {
		// WRAP lets the items move onto another row when the bar is narrower than they are.
		ToolBar tbwidget = new ToolBar(parent, SWT.FLAT | SWT.WRAP);
		createButtonWithMenu(tbwidget, Messages.toolbar1, ICON_IDENTIFY_ALL, Commands.INSTANCE.getHandler("IdentifyAll"));
		createButton(tbwidget, Messages.toolbar2, ICON_IDENTIFY, Commands.INSTANCE.getHandler("IdentifyFiltered"));
		createButton(tbwidget, Messages.Toolbar_4, ICON_LISTEN, Commands.INSTANCE.getHandler("DCPIdentifySniff"));
		createSortingCombo(tbwidget);
		createPresentationCombo(tbwidget);
		createIfacesCombo(tbwidget);
		addPlaceholderCombo(tbwidget);
		tbwidget.pack();
		// Measured after pack so the cool item is given the tool bar's full natural width and
		// height.
		Point size = tbwidget.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		CoolItem item = new CoolItem (parent, SWT.DROP_DOWN);
		item.setControl(tbwidget);
		item.setPreferredSize(size);
		item.setSize(size);
		// Locking stops the user from dragging or rearranging cool items.
		parent.setLocked(true);
		// Sets the first enabled state before any selection event arrives.
		refresh();
		context.get(SelectionService.class).getSelections(Device.class).addSelectionListener(new SelectionListener<Device>() {
			@Override
			public void selectionChanged(Device newSelection) {
				refresh();
			}
		});
	}
	
	/**
	 * Refresh the availability of the toolbar items based on current context and selections.
	 */
	public void refresh() {
		for(Tool tool : tools) {
			// Items can already be disposed when a selection event comes in during shutdown.
			if(tool.control.isDisposed() == false) {
				tool.control.setEnabled(tool.handler.canExecute(context));
			}
		}
	}
	
	private void createButton(final ToolBar widget, String text, String iconPath,final Handler handler) {
		ToolItem tbitem = new ToolItem(widget,SWT.PUSH);
		// The icon is looked up relative to this class's package; without it the text becomes the
		// label, and with it the text becomes the tooltip.
		URL url = getClass().getResource(iconPath);
		if(url == null) {
			tbitem.setText(text);
		} else {
			tbitem.setToolTipText(text);
			tbitem.setImage(manager.createImage(ImageDescriptor.createFromURL(url)));
		}
		Tool tool = new Tool();
		tool.control = tbitem;
		tool.handler = handler;
		tools.add(tool);
		tbitem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Going through safeExecute rechecks canExecute at click time and turns exceptions
				// into an error dialog.
				safeExecute(handler);
			}
		});
	}
	
	private void createButtonWithMenu(final ToolBar widget, String text, String iconPath, final Handler handler) {
		ToolItem tbitem = new ToolItem(widget, SWT.DROP_DOWN);
		URL url = getClass().getResource(iconPath);
		if(url == null) {
			tbitem.setText(text);
		} else {
			tbitem.setToolTipText(text);
			tbitem.setImage(manager.createImage(ImageDescriptor.createFromURL(url)));
		}
		Tool tool = new Tool();
		tool.control = tbitem;
		tool.handler = handler;
		tools.add(tool);
		
		MenuItem menuItem;
		// The pop-up menu belongs to the shell, so it can open outside the tool bar's bounds.
		final Menu menu = new Menu(widget.getShell(), SWT.POP_UP);
		
		menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(Messages.Toolbar_1);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The first menu entry runs MultiProtocolSearch, the second the handler passed in.
				safeExecute(Commands.INSTANCE.getHandler("MultiProtocolSearch"));
			}
		});
		menuItem = new MenuItem(menu, SWT.PUSH);
		menuItem.setText(Messages.Toolbar_2);
		menuItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				safeExecute(handler);
			}
		});
		
		// Arrow opens the menu, the button itself runs the multi-protocol search
		tbitem.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected (SelectionEvent event) {
				// detail is ARROW only when the small arrow part of the drop-down item is clicked.
				if (event.detail == SWT.ARROW) {
					Rectangle rect = tbitem.getBounds();
					// Bottom-left corner of the item, turned into display coordinates because menu
					// locations are in screen coordinates.
					Point point = new Point (rect.x, rect.y + rect.height);
					point = widget.toDisplay(point);
					menu.setLocation (point.x, point.y);
					menu.setVisible (true);
				} else {
					safeExecute(Commands.INSTANCE.getHandler("MultiProtocolSearch"));
				}
			}
		});
	}
	
	private Combo createSortingCombo(ToolBar widget) {
		// A separator item can host a control; its width must be set to match the combo it holds.
		ToolItem dummy = new ToolItem(widget, SWT.SEPARATOR);
		Combo combo = new Combo(widget, SWT.READ_ONLY | SWT.DROP_DOWN);
		for(DeviceSortingType option:DeviceSortingType.values()) {
			// Adding at getIndex puts each option at the position equal to its index, so the
			// selection index maps straight back through getByIndex.
			combo.add(option.toString(),option.getIndex());
		}
		DeviceSortingType initial = DeviceSortingType.getByIndex(node.get(GuiPreferences.P_SORTING));
		combo.select(initial.getIndex());
		Tool tool = new Tool();
		tool.control = dummy;
		final Handler handler = Commands.INSTANCE.getHandler("setSorting");
		tool.handler = handler;
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// The sorting type goes into the context before execute so the handler can read
				// it; only then is the index saved.
				context.set(DeviceSortingType.class, DeviceSortingType.getByIndex(combo.getSelectionIndex()));
				handler.execute(context);
				node.set(GuiPreferences.P_SORTING, combo.getSelectionIndex());
			}
		});
		combo.setToolTipText(Messages.toolbar6);
		combo.pack();
		dummy.setWidth(combo.getSize().x);
		dummy.setControl(combo);
		
		// An empty label in a 3-pixel separator leaves a small gap before the next item.
		Label label = new Label(widget, SWT.NONE);
		dummy = new ToolItem(widget,SWT.SEPARATOR);
		dummy.setWidth(3);
		dummy.setControl(label);
		return combo;
	}

	private Combo createPresentationCombo(ToolBar widget) {
		ToolItem dummy = new ToolItem(widget, SWT.SEPARATOR);
		Combo combo = new Combo(widget, SWT.READ_ONLY | SWT.DROP_DOWN);
		for(DevicePresentation option:DevicePresentation.values()) {
			combo.add(option.getName(),option.getIndex());
		}
		// Restored from the stored index the same way as the sorting combo.
		DevicePresentation initial = DevicePresentation.getByIndex(node.get(GuiPreferences.P_PRESENTATION));
		combo.select(initial.getIndex());
		Tool tool = new Tool();
		tool.control = dummy;
		final Handler handler = Commands.INSTANCE.getHandler("SetPresentation");
		tool.handler = handler;
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				context.set(DevicePresentation.class, DevicePresentation.getByIndex(combo.getSelectionIndex()));
				handler.execute(context);
				node.set(GuiPreferences.P_PRESENTATION, combo.getSelectionIndex());
			}
		});
		combo.setToolTipText(Messages.toolbar7);
		combo.pack();
		dummy.setWidth(combo.getSize().x);
		dummy.setControl(combo);
		
		Label label = new Label(widget, SWT.NONE);
		dummy = new ToolItem(widget,SWT.SEPARATOR);
		dummy.setWidth(3);
		dummy.setControl(label);
		
		return combo;
	}

	private void refreshIfaceCombo(Combo combo) {
		// Rebuilt from scratch both at creation and on each IFACE_CHANGED event.
		combo.removeAll();
		List<Iface> ifaces = Sockets.INSTANCE.getInterfaces();
		// With no interfaces, one disabled placeholder entry is shown at index 0.
		if(ifaces.isEmpty()) {
			combo.add(Messages.Toolbar_0);
			combo.select(0);
			combo.setEnabled(false);
		} else {
			combo.setEnabled(true);
			// Counts from 1, so the third interface with neither a usable name nor a description
			// is listed as "Interface 3".
			int i=0;
			for(Iface iface:ifaces) {
				String name = iface.getName();
				String dsc = iface.getDescription();
				i++;
				// A name that is null, empty or starts with a backslash is replaced by the
				// description; any label longer than 42 characters is cut to its first 42.
				if( (name == null) || name.isEmpty() || name.startsWith("\\")) {
					if( (dsc == null) || dsc.isEmpty()) {
						combo.add("Interface " + i);
					} else {
						combo.add((dsc.length() > COMBO_TLEN_TRESHOLD) ? dsc.substring(0, COMBO_TLEN_TRESHOLD) : dsc);
					}
				} else {
					combo.add((name.length() > COMBO_TLEN_TRESHOLD) ? name.substring(0, COMBO_TLEN_TRESHOLD) : name);
				}
			}
			// The stored index is applied only when it is within the new list; otherwise nothing
			// is selected.
			int previousSelection = Preferences.INSTANCE_SCOPE.get(Preferences.P_IFACE_INDEX);
			if(previousSelection >= 0 && previousSelection < ifaces.size()) {
				combo.select(previousSelection);
			}
		}
	}
	
	private Combo createIfacesCombo(final ToolBar widget) {
		ToolItem dummy = new ToolItem(widget, SWT.SEPARATOR);
		final Combo combo = new Combo(widget, SWT.READ_ONLY | SWT.DROP_DOWN);
		refreshIfaceCombo(combo);
		Application.INSTANCE.subscribe(Application.Event.IFACE_CHANGED, new Application.EventHandler<Iface>() {
			@Override
			public void trigger(Iface eventData) {
				refreshIfaceCombo(combo);
			}
		});
		final Tool tool = new Tool();
		tool.control = dummy;
		tool.handler = Commands.INSTANCE.getHandler("SelectDevice");
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// A child context carries the choice for this one call only, so later runs of
				// SelectDevice from the menu still open the dialog.
				Context context = Toolbar.this.context.createChild();
				int index = combo.getSelectionIndex();
				// The list is fetched again and the index checked against it; with no interfaces
				// the placeholder's index 0 is not below size 0, so nothing runs.
				List<Iface> ifaces = Sockets.INSTANCE.getInterfaces();
				if(index < ifaces.size()) {
					context.set(Iface.class, ifaces.get(index));
					// The index is saved in instance scope and the interface name in installation
					// scope.
					Preferences.INSTANCE_SCOPE.set(Preferences.P_IFACE_INDEX, index);
					Preferences.INSTALLATION_SCOPE.set(Preferences.P_IFACE_NAME, ifaces.get(index).getName());
					tool.handler.execute(context);
				}
			}
		});
		combo.setToolTipText(Messages.Toolbar_3);
		combo.pack();
		// Uses the computed preferred width here, where the other combos use their packed size.
		dummy.setWidth(combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		dummy.setControl(combo);
		return combo;
	}

	/**
	 * Adds an invisible placeholder combo at the end of the toolbar to reserve
	 * the width of one combo box.
	 * @param widget
	 */
	private void addPlaceholderCombo(ToolBar widget) {
		ToolItem dummy = new ToolItem(widget, SWT.SEPARATOR);
		Combo combo = new Combo(widget, SWT.READ_ONLY | SWT.DROP_DOWN);
		// The hidden combo's preferred width reserves room at the end of the bar.
		dummy.setWidth(combo.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		dummy.setControl(combo);
		combo.setVisible(false);
	}

	/**
	 * Does nothing when canExecute is false; any exception is reported through a dialog when a
	 * live Shell is in the context and logged when a Logger is, and it is never rethrown.
	 */
	private void safeExecute(Handler handler) {
		try {
			if(handler.canExecute(context)) {
				handler.execute(context);
			}
		} catch (Exception exc) {
			Shell shell = context.get(Shell.class);
			if(shell != null && shell.isDisposed() == false) {
				MessageDialog.openError(shell, Messages.toolbar3, Messages.toolbar4 + exc.getMessage());
			}
			Logger logger = context.get(Logger.class);
			if(logger != null) {
				logger.severe(Messages.toolbar5 + exc.getMessage());
			}
		}
	}
	
	/**
	 * Pairs a tool item with the handler that decides whether it is enabled.
	 */
	private static class Tool {
		ToolItem control;
		Handler handler;
	}
}
