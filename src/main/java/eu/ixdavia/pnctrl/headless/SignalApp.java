/*
 * Sends a signal request to one device, named by the MAC address given as the target option, over
 * the interface chosen on the command line. It first validates the target, then settles the
 * response timeout, registers event handlers and finally asks a DController to signal the device.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.DController;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Response;
import eu.ixdavia.pnctrl.sockets.Iface;

/**
 * Headless implementation of the Signal application.
 */
public final class SignalApp
        implements CommandLineApp, Application.EventHandler<Response>
{

    @Override
    public void launch(final AppOptions options)
    {
        final Iface iface = CommandLineHelper.getIface(options);
        final String target = options.getOption(Option.TARGET);
        // An empty target stops the run before any handler is registered or any packet is sent.
        if (target.isEmpty()) 
        {
            System.err.println("target parameter is missing");
            return;
        }
        final Address address;
        try
        {
            address = Address.fromString(Address.AddressType.MAC, target);
        }
        catch (final Address.AddressFormatException afe)
        {
            System.err.println("Invalid address: " + target);
            return;
        }
        // The delay option is bounded by 100 and 60000 and falls back to the installation-scope
        // timeout; storing it in the instance scope makes it the timeout for this run.
        final int waitForResponse = CommandLineHelper.getOptionValue(options,
                Option.DELAY, 100, 60000, 
                Preferences.INSTALLATION_SCOPE.get(Preferences.P_TIMEOUT_MS), 
                false);
        Preferences.INSTANCE_SCOPE.set(Preferences.P_TIMEOUT_MS, 
                waitForResponse);                
        // Handlers are subscribed before signal is called, so events raised by that call reach
        // them.
        Application.INSTANCE.subscribe(Application.Event.SIGNAL_RESULT, this);                
        Application.INSTANCE.subscribe(Application.Event.STATUS, new CommandLineStatusHandler());        
        final DController dcp = new DController(iface);
        dcp.signal(address, false);
    }

    /**
     * SIGNAL_RESULT events arrive here but are ignored.
     */
    @Override
    public void trigger(Response eventData)
    {
        // dummy
    }
    
}
