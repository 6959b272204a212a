package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.gui.handlers.Commands;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.Handler;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/***
 * This is an extended menu item. It corresponds to one of the commands in the
 * UI. The menu item may be refreshed to reflect any change in its status.
 */

public final class MenuElement {
	private final Context context;
	private final Handler handler;
	private final String commandName;

	private MenuItem item;
	/**
	 * The default never disables. setAdditionalEnabler replaces it and does not combine with it.
	 */
	private MenuEnabler enabler = new MenuEnabler() {
		public boolean isMenuEnabled() {
			return true;
		}
	};
	private KeyShortcut shortcut = null;

	/**
	 * Constructs MenuElement for a given {@link Handler}.
	 * @param handler the {@link Handler}
	 * @param context the current {@link Context}
	 */
	public MenuElement(Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
		// Generic name, used only in the error log text.
		this.commandName = Messages.MenuElement0;
	}

	/**
	 * Constructs a MenuElement for a given {@link Handler}, specified by command ID
	 * @param commandID the command ID
	 * @param context the current {@link Context}
	 */
	public MenuElement(String commandID, Context context) {
		this.context = context;
		this.handler = Commands.INSTANCE.getHandler(commandID);
		this.commandName = commandID;
	}

	/**
	 * No-op before create() or after the item is disposed.
	 */
	public void refresh() {
		if (item != null && !item.isDisposed()) {
			item.setEnabled(enabler.isMenuEnabled() && handler.canExecute(context));
		}
	}

	public void create(Menu parent, String text) {
		final MenuItem item = new MenuItem(parent, SWT.PUSH);
		// Enablement is re-evaluated each time the parent menu is shown.
		parent.addListener(SWT.Show, new Listener() {
			@Override
			public void handleEvent(Event event) {
				if (!item.isDisposed()) {
					item.setEnabled(enabler.isMenuEnabled() && handler.canExecute(context));
				}
			}
		});
		item.addListener(SWT.Selection, new Listener() {
			@Override
			public void handleEvent(Event event) {
				safeExecute(handler);
			}
		});
		// The shortcut is read only here, so setKeyShortcut must be called before create(). The
		// tab separates the label from the accelerator text.
		if (null != shortcut) {
			item.setAccelerator(shortcut.getCode());
			item.setText(text + "\t" + shortcut);
		} else {
			item.setText(text);
		}
		this.item = item;
	}

	public void setAdditionalEnabler(MenuEnabler enabler) {
		this.enabler = enabler;
	}

	public void setKeyShortcut(KeyShortcut keycomb) {
		shortcut = keycomb;
	}

	/***
	 * Safely executes command, doing all the proper error reporting.
	 *
	 * @param handler
	 *            the {@link Handler}.
	 */
	private void safeExecute(Handler handler) {
		try {
			// Checked again because the enabled state is refreshed only on menu show or refresh(),
			// so an accelerator may fire on a stale state.
			if (handler.canExecute(context)) {
				handler.execute(context);
			}
		} catch (Exception exc) {
			Shell shell = context.get(Shell.class);
			// The dialog opens only while the window lives, and the log entry only if the context
			// has a Logger. The stack trace is always printed.
			if (shell != null && !shell.isDisposed()) {
				MessageDialog.openError(shell, Messages.MenuElement1, Messages.MenuElement2 + exc.getMessage());
			}
			Logger logger = context.get(Logger.class);
			if (logger != null) {
				logger.severe(Messages.MenuElement3 + commandName + "): " + exc.getMessage());
			}
			exc.printStackTrace();
		}
	}

	public static interface MenuEnabler {
		boolean isMenuEnabled();
	}

	public static class KeyShortcut {
		public static KeyShortcut ctrlPlusLetter(char letter) {
			// SWT.MOD1 is Ctrl on most platforms and Command on macOS, while the name always reads
			// "Ctrl+". For example, 'S' gives code MOD1 + 'S'.
			return new KeyShortcut("Ctrl+" + letter, SWT.MOD1 + letter);
		}
		private final String name;
		private final int code;

		public KeyShortcut(String name, int code) {
			this.name = name;
			this.code = code;
		}

		@Override
		public String toString() {
			return name;
		}
		public int getCode() {
			return code;
		}
	}
}
