/*
 * Saves the devices currently shown on the canvas to a file the user chooses. It is enabled only
 * while the canvas holds contents. The contents are written by the XML serializer together with a
 * header built from the canvas's search settings. A successful save is pushed onto the
 * recent-files list; a failure is logged and shown in an error dialog.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.RecentFiles;
import eu.ixdavia.pnctrl.gui.FileNameSuggestion;
import eu.ixdavia.pnctrl.model.DeviceSerializator;
import eu.ixdavia.pnctrl.model.SearchResult;
import eu.ixdavia.pnctrl.model.SerializationHeader;
import eu.ixdavia.pnctrl.model.XMLDeviceSerializator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public final class SaveDevicesHandler
	implements Handler {

	@Override
	public boolean canExecute(Context context) {
		// The && short-circuits, so get is called only when the canvas contents are present in the
		// context.
		return 	context.has(CanvasContents.class) &&
				!context.get(CanvasContents.class).isEmpty();
	}

	@Override
	public void execute(final Context context) {
		HelpSystem.INSTANCE.setText(HelpUtils.contextHelpForMenuItem(HelpUtils.MenuItem.FILE_SAVE_AS, Messages.SaveDevicesHandler_2 +
				Messages.SaveDevicesHandler_3 + Messages.SaveDevicesHandler_4));

		Shell shell = context.get(Shell.class);
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		dialog.setFileName(FileNameSuggestion.DEVICE_LIST.suggest());
		dialog.setFilterExtensions(FileNameSuggestion.DEVICE_LIST.createFilterList());
		dialog.setFilterNames(FileNameSuggestion.DEVICE_LIST.createFilterNameList());
		// With overwrite set to true, SWT asks the user to confirm before an existing file is
		// replaced.
		dialog.setOverwrite(true);

		// open() returns null when the user cancels, and then nothing is written.
		String path = dialog.open();
		if(null != path) {
			final DeviceSerializator serializator = new XMLDeviceSerializator();
			final CanvasContents contents = context.get(CanvasContents.class);
			// The outcome comes back as a Result with a success flag and a message; the message is
			// used only in the failure branch.
			DeviceSerializator.Result result = serializator.serialize(path, createHeader(contents), contents.access());
			if(result.success) {
				 RecentFiles recent = context.get(RecentFiles.class);
				 // The recent-files list is optional in the context, so a successful save without
				 // one simply records nothing.
				 if(null != recent)	recent.push(path);
			} else {
				Application.getLogger(getClass().getPackage().getName()).severe(Messages.SaveDevicesHandler_9 + result.message);
				MessageDialog.openError(shell, Messages.SaveDevicesHandler_10,
				 		Messages.SaveDevicesHandler_11 + result.message);
			}
		}
	}

	private SerializationHeader createHeader(CanvasContents contents) {
		// The header takes the address range start, the address range end and the interface from
		// the canvas contents; the third argument is passed as null.
		return new SerializationHeader(contents.get(SearchResult.Property.ARP_ADDRESS_START),
									   contents.get(SearchResult.Property.ARP_ADDRESS_END),
									   null,
									   contents.get(SearchResult.Property.INTERFACE));
	}
}
