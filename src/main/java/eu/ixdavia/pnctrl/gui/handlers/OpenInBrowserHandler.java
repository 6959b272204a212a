package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.SelectionService;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.IPParameters;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.logging.Logger;

public final class OpenInBrowserHandler implements Handler {
    
    @Override
    public boolean canExecute(Context context) {
        Device device = context.get(SelectionService.class)
            .getSelections(Device.class).getSelection();
        // With no device selected the action is disabled.
        if (device == null) return false;
        if (device.has(Device.IPPARAM)) {
            IPParameters params = device.getIPParams();
            Address ipA = params.getAddress();
            // An address equal to IPParameters.ZERO_IP disables the action just as a null address
            // does.
            return ipA != null && !IPParameters.ZERO_IP.equals(ipA);
        } else {
            return false;
        }
    }

    @Override
    public void execute(Context context) {
        HelpSystem.INSTANCE.setText(Messages.OpenInBrowserHandler_0
                + Messages.OpenInBrowserHandler_1
                + Messages.OpenInBrowserHandler_2
                + Messages.OpenInBrowserHandler_3
                + Messages.OpenInBrowserHandler_4);
        // Checked again here so the dereferences below never see a missing selection or address.
        if (!canExecute(context)) return;
        Device device = context.get(SelectionService.class)
            .getSelections(Device.class).getSelection();
        Address address = device.getIPParams().getAddress();
        try {
            // An IOException from Desktop.browse is logged at severe level through the context's
            // Logger instead of propagating.
            Desktop.getDesktop().browse(URI.create("http://" + address.toString())); //$NON-NLS-1$
        } catch (IOException e) {
            context.get(Logger.class).severe(Messages.openInBrowserH1 + e.getMessage());
        }
    }    
}
