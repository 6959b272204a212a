/*
 * Makes a control accept dropped files and opens each dropped path as a device file. The drop
 * listener turns default drops into copies and passes the path array to handle. handle
 * deserializes each non-empty path from XML, records it in RecentFiles when the Context holds one,
 * and fires OPEN_DEVICE_FILE on the Application with the loaded devices. At most ten files are
 * opened per drop.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.RecentFiles;
import eu.ixdavia.pnctrl.model.DeviceDeserializator;
import eu.ixdavia.pnctrl.model.DeviceFileContents;
import eu.ixdavia.pnctrl.model.XMLDeviceDeserializator;

import java.util.logging.Logger;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;

public class DragAndDropHandler 
{
	private final Context context;
	private final static int MAX_FILES_OPEN_DND=10;
	private final Logger logger = Application.getLogger(getClass().getPackage()
			.getName());

	
	//@ requires control!=null;
	public DragAndDropHandler(Control control, Context context)
	{
		// Accepts copy and default drops only; a default drop is made a copy below, so the source
		// keeps its file.
		DropTarget dropTarget= new DropTarget(control, DND.DROP_COPY | DND.DROP_DEFAULT);
		final FileTransfer fileTransfer = FileTransfer.getInstance();
		this.context=context;

		dropTarget.setTransfer(new Transfer[] { fileTransfer });
		dropTarget.addDropListener(new DropTargetAdapter()
		{
			@Override
			public void dragEnter(DropTargetEvent event)
			{
				if (event.detail == DND.DROP_DEFAULT)
					event.detail = DND.DROP_COPY;
			}

			@Override
			public void dragOperationChanged(DropTargetEvent event)
			{
				// Reapplies the default-to-copy rule when the user changes the operation mid-drag,
				// for example by pressing a modifier key.
				dragEnter(event);
			}

			@Override
			public void drop(DropTargetEvent event)
			{
				if (fileTransfer.isSupportedType(event.currentDataType))
				{
					// FileTransfer delivers the dropped paths as a String array.
					String 	files[] = (String[]) event.data;
					handle(files);
				}
			}
		});
	}
	
	//@ requires files!=null;
	private void handle(String [] files)
	{
		RecentFiles recent = context.get(RecentFiles.class);
		int opened=0;
		// Without RecentFiles the files still open; only the recent list is skipped.
		if (null==recent)
		{
			logger.warning("DragNdrop handler could not find RecentFiles instance in context");
		}
		for (String path:files)
		{
			// Only successful opens count toward the limit, so failed or empty paths do not use it
			// up.
			if (opened>=MAX_FILES_OPEN_DND) {
				logger.info("Ignoring more than "+MAX_FILES_OPEN_DND+" dnd files");
				break;
			}
			if (null!=path && !path.isEmpty()) {
				// A new deserializer is made for each path.
				DeviceDeserializator deserializator = new XMLDeviceDeserializator();
				final DeviceDeserializator.Result result
					= deserializator.deserialize(path);
				if (result.success) {
					// The path is pushed to the recent list before the open event is fired.
					if (recent!=null) recent.push(path);
					final DeviceFileContents content = new DeviceFileContents(result.devices
							, result.header , path );
					Application.INSTANCE.fire(Application.Event.OPEN_DEVICE_FILE, content);
					opened++;
					
					// An incompatible file has already been opened at this point; the user only
					// gets a status message naming its path.
					if (!result.compatibleVersion) {
						// file version is not compatible
						logger.info("DnD file not compatible");
						Application.INSTANCE.fire(Application.Event.STATUS, 
						Messages.DragAndDropHandler_2 
						+ path + Messages.DragAndDropHandler_3
						+ Messages.DragAndDropHandler_4);
					}			
				}
			}
		}
		
	}
}
