/*
 * Chooses the network interface that becomes the application's controller. An interface already
 * placed in the context is used directly; otherwise the interfaces known to Sockets are offered in
 * a selection dialog. In both paths the interface must have a hardware address, or one the user
 * enters, before setDCController is called and the STATUS and IFACE_CHANGED events are fired.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.PcapIface;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public final class SelectDeviceHandler implements Handler {
	
	@Override
	public boolean canExecute(Context context) {
		return true;
	}

	@Override
	public void execute(final Context context) {
		// Every path below may open a dialog that needs a parent shell, so without a shell the
		// call does nothing.
		if(!context.has(Shell.class))
			return;

		// An interface in the context (the toolbar combo's choice, set for that one call) is used
		// without asking. The return keeps the selection dialog from opening as well.
		if(context.has(Iface.class)) {
			Iface iface = context.get(Iface.class);
			if(checkForAddress(iface, context.get(Shell.class))) {
				// The controller is set before the STATUS and IFACE_CHANGED events are fired.
				Application.INSTANCE.setDCController(iface);
				Application.INSTANCE.fire(Application.Event.STATUS, Messages.selectDeviceHandler0 + iface);
				Application.INSTANCE.fire(Application.Event.IFACE_CHANGED, iface);
			}
			return;
		}

		final List<Iface> ifaces = Sockets.INSTANCE.getInterfaces();
		// With no interfaces, the user gets an error and the current controller stays as it is.
		if(ifaces.isEmpty()) {
			noIfaces(context.get(Shell.class));
		} else {
			SelectInterfaceDialog dialog = 
					new SelectInterfaceDialog(context.get(Shell.class), ifaces);
			// Cancelling the dialog leaves the controller unchanged.
			if(Window.OK == dialog.open()) {
				Iface iface = dialog.getSelection();
				if(checkForAddress(iface, context.get(Shell.class))) {
					// dialog.getSelection() returns the same interface already held in iface.
					Application.INSTANCE.setDCController(dialog.getSelection());
					Application.INSTANCE.fire(Application.Event.STATUS, Messages.selectDeviceHandler0 + iface);
					Application.INSTANCE.fire(Application.Event.IFACE_CHANGED, iface);
				}
			}
		}
	}

	private void noIfaces(Shell shell) {
		// The message is built once and used for both the status event and the error dialog.
		StringBuilder builder = new StringBuilder(Messages.selectDeviceHandler1);
		builder.append(Messages.selectDeviceHandler2);
		builder.append(Messages.selectDeviceHandler3);
		
		Application.INSTANCE.fire(Application.Event.STATUS, Messages.selectDeviceHandler4 + builder.toString());
		MessageDialog.openError(shell, Messages.selectDeviceHandler5, builder.toString());
	}

	/* Makes sure the interface has a hardware address; if not, the user is
	   asked to enter one which then overrides the interface's address.
	 * */
	private boolean checkForAddress(Iface iface, Shell shell) {
		try {
			// A null address is thrown into the same catch as AddressNotAvailableException, so
			// both cases lead to the same warning and prompt.
			if(null == iface.getHwAddress())
				throw new Iface.AddressNotAvailableException(null);
			return true;
		} catch(Iface.AddressNotAvailableException exc) {
			
			MessageDialog.openWarning(shell, Messages.selectDeviceHandler6,
					  Messages.selectDeviceHandler7 +
					  Messages.selectDeviceHandler8 +
					  Messages.selectDeviceHandler9 +
					  Messages.selectDeviceHandler10 +
					  Messages.selectDeviceHandler11);

			// Cancelling this prompt returns false, and the caller then skips setting the
			// controller and firing events.
			AddressDialog dialog = new AddressDialog(shell, Messages.selectDeviceHandler12);
			if(Window.OK == dialog.open()) {
				((PcapIface) iface).overrideHwAddress(dialog.getAddress().getBytes());
				return true;
			} else {
				return false;
			}
		}
	}
}
