/*
 * Enabled only for a selected device whose protocol is not ARP, the same rule used for renaming a
 * station. Running it hands the context to the "CustomSignal" command.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.SelectionService;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;

public class SignalHandler implements Handler {

	@Override
	public boolean canExecute(Context context) {
		final Device d = context.get( SelectionService.class )
                .getSelections(Device.class).getSelection();
	    if (null == d ) {
	    	return false;
	    }
	    return !DeviceProtocol.ARP.equals( d.getProtocol() );
	}

	@Override
	public void execute(Context context) {
		Commands.INSTANCE.execute("CustomSignal", context);
	}

}
