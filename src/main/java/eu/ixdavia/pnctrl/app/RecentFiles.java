/*
 * Tracks up to ten recently used file paths in installation preferences through a
 * RecentStringProperties. getFiles returns them newest first, each as a RecentFile holding a
 * display name and the full path.
 */
package eu.ixdavia.pnctrl.app;

import java.io.File;

public final class RecentFiles {
	
	private static final PKey<String> FILE_0 = PKey.makeKey("P_RECENTFILES_FILE_0", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_1 = PKey.makeKey("P_RECENTFILES_FILE_1", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_2 = PKey.makeKey("P_RECENTFILES_FILE_2", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_3 = PKey.makeKey("P_RECENTFILES_FILE_3", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_4 = PKey.makeKey("P_RECENTFILES_FILE_4", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_5 = PKey.makeKey("P_RECENTFILES_FILE_5", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_6 = PKey.makeKey("P_RECENTFILES_FILE_6", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_7 = PKey.makeKey("P_RECENTFILES_FILE_7", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_8 = PKey.makeKey("P_RECENTFILES_FILE_8", ""); //$NON-NLS-1$ //$NON-NLS-2$
	private static final PKey<String> FILE_9 = PKey.makeKey("P_RECENTFILES_FILE_9", ""); //$NON-NLS-1$ //$NON-NLS-2$
	
	public static class RecentFile {
		public final String name;
		public final String fullPath;
		public RecentFile(String location) {
			// name is the last path component per java.io.File; for example, "/tmp/a/b.xml" gives
			// "b.xml". The location string is kept unchanged as fullPath.
			this.name = new File(location).getName();
			this.fullPath = location;
		}
	}
	
	private final RecentStringProperties container = new RecentStringProperties(
			PKey.arrayOf(
					FILE_0, FILE_1, FILE_2, FILE_3, FILE_4,
					FILE_5, FILE_6, FILE_7, FILE_8, FILE_9));
	
	public void push(String location) {
		// Pushing a path that is already listed moves it to the newest position instead of storing
		// a duplicate.
		this.container.push(location);
	}
	
	public boolean isEmpty() {
		return container.isEmpty();
	}
	
	/**
	 * getAll already omits empty slots, so every element wraps a real stored path.
	 */
	public RecentFile[] getFiles() {
		final String[] recents = this.container.getAll();
		final RecentFile[] files = new RecentFile[recents.length];
		for (int i=0; i<recents.length; ++i) {
			files[i] = new RecentFile(recents[i]);
		}
		return files;
	}
	
	public void remove(String location) {
		// Only the first matching slot is removed, and the later entries shift down to close the
		// gap.
		container.remove(location);
	}
	
	public void clear() {
		this.container.clear();
	}
	
}
