/*
 * Lets the user pick a device-set file, reads it with the XML deserializer and publishes the
 * devices through an OPEN_DEVICE_FILE event. A successful load is pushed onto the recent-files
 * list when the context supplies one, and it may still warn that the file version is only partly
 * compatible. A failed load shows an error whose wording depends on whether the version was
 * incompatible or reading failed for another reason.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.RecentFiles;
import eu.ixdavia.pnctrl.model.DeviceDeserializator;
import eu.ixdavia.pnctrl.model.DeviceFileContents;
import eu.ixdavia.pnctrl.model.XMLDeviceDeserializator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

public final class OpenDevicesHandler implements Handler {
    
    @Override
    public boolean canExecute(Context context) {
        // Always available; every failure is reported from execute.
        return true;
    }

    @Override
    public void execute(Context context) {
        HelpSystem.INSTANCE.setText(HelpUtils.contextHelpForMenuItem(HelpUtils.MenuItem.FILE_OPEN,
                Messages.OpenDevicesHandler_2
                        + Messages.OpenDevicesHandler_3
                        + Messages.OpenDevicesHandler_7
                        + Messages.OpenDevicesHandler_8));
         FileDialog dialog = new FileDialog(context.get(Shell.class),
                SWT.OPEN);
        dialog.setText(Messages.OpenDevicesHandler_0);
        // The second pattern, "*", lets files without the .profinetset extension be chosen too.
        dialog.setFilterExtensions(new String[]{"*.profinetset",  "*"}); //$NON-NLS-1$//$NON-NLS-2$
        dialog.setFilterNames(new String[]{Messages.OpenDevicesHandler_1,
                Messages.OpenDevicesHandler_4});
        String path = dialog.open();
        // open returns null when the dialog is dismissed, in which case nothing is read.
        if (null == path) return; //cancelled
        //deserialize
        DeviceDeserializator deserializator = new XMLDeviceDeserializator();
        DeviceDeserializator.Result result = deserializator.deserialize(path);
        if (result.success) {
            RecentFiles recentFiles = context.get(RecentFiles.class);
            // The context may not provide RecentFiles; the file is then opened but not remembered.
            if (recentFiles != null) {
                recentFiles.push(path);
            }
            // Devices, header and path travel together so that listeners know which file the set
            // came from.
            Application.INSTANCE.fire(Application.Event.OPEN_DEVICE_FILE, 
                    new DeviceFileContents(result.devices, result.header, path));
            // Success and an incompatible version can occur together: the file is opened first and
            // the warning follows.
            if (!result.compatibleVersion) {
              //loaded, but the file version is not fully compatible
                MessageDialog.openWarning(context.get(Shell.class),
                        Messages.OpenDevicesHandler_9,
                        Messages.OpenDevicesHandler_10
                        + path
                        + Messages.OpenDevicesHandler_11
                        + Messages.OpenDevicesHandler_12);
                    
            }
        } else {
            // On failure, an incompatible version gets its own message; any other failure shows
            // the deserializer's message text.
            if (!result.compatibleVersion) {
                MessageDialog.openError(context.get(Shell.class),
                        Messages.OpenDevicesHandler_13,
                        Messages.OpenDevicesHandler_14
                        + Messages.OpenDevicesHandler_15);
            } else {
                MessageDialog.openError(context.get(Shell.class),
                        Messages.OpenDevicesHandler_5,
                        Messages.OpenDevicesHandler_6 + result.message);
            }
        }
    }     
}
