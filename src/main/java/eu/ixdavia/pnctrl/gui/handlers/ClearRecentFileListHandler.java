/*
 * Clears the recent-files list found in the context; always enabled, and does nothing when no such
 * list is registered.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.RecentFiles;

/**
 * Responsible for clearing the recent files list.
 * 
 */
public class ClearRecentFileListHandler implements Handler {

	@Override
	public boolean canExecute(Context c) {
		return true;
	}

	@Override
	public void execute(Context context) {
		RecentFiles recentFiles = context.get(RecentFiles.class);
		if (recentFiles != null) {
			recentFiles.clear();
		}
	}

}
