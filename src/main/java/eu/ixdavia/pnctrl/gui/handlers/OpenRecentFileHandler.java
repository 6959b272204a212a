/*
 * Reopens a device file from a stored path by deserializing it as XML. On success it pushes the
 * path to the recent list, fires an open-device event with the devices, header and path, and warns
 * on a version mismatch. On failure it shows an error, then offers to drop the path.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.RecentFiles;
import eu.ixdavia.pnctrl.model.DeviceDeserializator;
import eu.ixdavia.pnctrl.model.DeviceFileContents;
import eu.ixdavia.pnctrl.model.XMLDeviceDeserializator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class OpenRecentFileHandler implements Handler {

	private final String location;

	public OpenRecentFileHandler(String location) {
		this.location = location;
	}
	
	@Override
	public boolean canExecute(Context context) {
		// Always enabled, so any problem with the path only shows up when execute deserializes it.
		return true;
	}

	@Override
	public void execute(Context context) {
		DeviceDeserializator deserializator = new XMLDeviceDeserializator();

		DeviceDeserializator.Result result = deserializator.deserialize(this.location);

		if(result.success) {
			RecentFiles recentFiles = context.get(RecentFiles.class);
			// When no RecentFiles is in the context, the push is skipped but the file still opens.
			if(recentFiles != null)
				recentFiles.push(this.location);

			Application.INSTANCE.fire(Application.Event.OPEN_DEVICE_FILE, 
					new DeviceFileContents(result.devices, result.header, this.location));

			// A file with an incompatible version is still opened, and this warning comes after
			// the event has fired.
			if(!result.compatibleVersion) {
				MessageDialog.openWarning(context.get(Shell.class), 
						Messages.OpenRecentFileHandler_4, 
						 Messages.OpenRecentFileHandler_5 +
						this.location +
						 Messages.OpenRecentFileHandler_6 +
						 Messages.OpenRecentFileHandler_7);
			}

		} else {
			if(!result.compatibleVersion) {
				MessageDialog.openError(context.get(Shell.class), 
						 Messages.OpenRecentFileHandler_8,
						 Messages.OpenRecentFileHandler_9+ 
						 Messages.OpenRecentFileHandler_10);
			} else {
				MessageDialog.openError(context.get(Shell.class), 
						 Messages.OpenRecentFileHandler_0,
						 Messages.OpenRecentFileHandler_1+ result.message);
			}


			// The path is removed only if the user confirms, so a failed entry otherwise stays
			// listed.
			if(Dialogs.openConfirm(context.get(Shell.class),
					Messages.OpenRecentFileHandler_2, 
					Messages.OpenRecentFileHandler_3)) {

				RecentFiles recentFiles = context.get(RecentFiles.class);
				if(recentFiles != null)
					recentFiles.remove(this.location);
			}
		}
	}

}
