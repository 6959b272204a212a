/*
 * Sends a DCP factory-reset request to one device, identified by the MAC address in the target
 * option. The delay option ranges from 100 to 60000 ms and defaults to the installation-scope
 * timeout. It is stored in instance scope, and a console status handler is subscribed, before the
 * DController is created. A missing or malformed target only prints an error.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.DController;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.sockets.Iface;

/**
 * Text console UI.
 */
public final class ResetApp implements CommandLineApp {

    @Override
    public void launch(AppOptions options) {
        Iface iface = CommandLineHelper.getIface(options);

        String target = options.getOption(Option.TARGET);
        if (target.isEmpty()) {
            System.err.println("target parameter is missing");
        } else {
            try {
                // The target is parsed first, so a bad address fails before any preference is
                // changed or any handler is subscribed.
                Address address = Address.fromString(Address.AddressType.MAC, target);

                int waitForResponse = CommandLineHelper.getOptionValue(options, Option.DELAY, 100, 60000,
                        Preferences.INSTALLATION_SCOPE.get(Preferences.P_TIMEOUT_MS), false);
                Preferences.INSTANCE_SCOPE.set(Preferences.P_TIMEOUT_MS, waitForResponse);

                Application.INSTANCE.subscribe(Application.Event.STATUS, new CommandLineStatusHandler());

                DController dcp = new DController(iface);
                dcp.resetToFactoryDef(address);
            } catch (Address.AddressFormatException afe) {
                System.err.println("Invalid address: " + target);
            }
        }
    }
}
