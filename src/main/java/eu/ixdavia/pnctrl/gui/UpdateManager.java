/*
 * Reads a version string from a URL on a background thread, stores the first non-empty line as a
 * Version and calls listeners only when it compares greater than Application.PCT_VERSION. A single
 * shared instance holds the last version read and a copy-on-write listener list. Each
 * asyncCheckVersion call starts a new thread, and listeners are called on that thread. setURL must
 * be called before a check for that check to use it.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.Version;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Checks the latest available application version and notifies listeners
 * when it is newer than the running one.
 */
public final class UpdateManager {
	private static final String VERSION_URL = "http://www.vendor.example/version.txt";

	public static final UpdateManager INSTANCE = new UpdateManager();
	
	// The check thread writes both while the UI thread reads them and adds or removes listeners.
	private volatile Version version;
	private final List<UpdateListener> listeners = new CopyOnWriteArrayList<>();
	private final Logger logger = Application.getLogger(getClass().getPackage().getName());
	/**
	 * Null means the built-in address; a malformed value is logged and the built-in address is
	 * used instead.
	 */
	private String overridenURL;
	
	private UpdateManager() {
	}
	
	public boolean hasVersion() {
		return (version != null);
	}
	
	public Version getVersion() {
		return version;
	}
	
	public void asyncCheckVersion() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				check();
			}
		}).start();
	}
	
	public void addUpdateListener(UpdateListener listener) {
		listeners.add(listener);
	}
	
	public void removeUpdateListener(UpdateListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Overrides the URL used for the version check.
	 * @param url
	 */
	public void setURL(String url) {
		this.overridenURL = url;
	}
	
	private void setVersion(Version version) {
		this.version = version;
		// The version is stored even when it is not newer, so hasVersion becomes true after any
		// successful read.
		if(version.compareTo(Application.PCT_VERSION) > 0) {
			for(UpdateListener listener : listeners) {
				listener.newVersionAvailable(version);
			}
		}
	}
	
	private void check() {
		try {
			URL url;
			if(overridenURL == null) {
				url = new URL(VERSION_URL);
			} else {
				try {
					url = new URL(overridenURL);
				} catch (MalformedURLException muex) {
					logger.warning("Invalid URL for update:" + overridenURL);
					url = new URL(VERSION_URL);
				}
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
			try {
				// Blank lines are skipped and only the first non-empty line is parsed; an empty
				// stream leaves the version unchanged.
				for(String line = reader.readLine(); line != null; line = reader.readLine()) {
					line = line.trim();
					if(line.isEmpty() == false) {
						setVersion(Version.fromString(line));
						break;
					}
				}
			} finally {
				reader.close();
			}
		} catch (IOException exception) {
			// Read and connection failures are only logged, so listeners are not called and the
			// earlier version stays.
			logger.warning(Messages.updateManager1 + exception.getMessage());
		}
	}


	public interface UpdateListener {
		public void newVersionAvailable(Version version);
	}
}
