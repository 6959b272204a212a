/*
 * Repeats a DCP identify filtered by station name until a device reporting that exact name
 * answers, the round count runs out, or the user quits. launch checks the options, registers a
 * shutdown hook and starts runJob on a worker thread. It then polls console input every 100 ms.
 * The main thread, the worker and the hook coordinate only through the doContinue flag and
 * Server.interruptPendingRequest. A valid MAC option first overrides the interface hardware
 * address.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.dcp.BlockException;
import eu.ixdavia.pnctrl.dcp.DCPResponse;
import eu.ixdavia.pnctrl.dcp.NameOfStationValue;
import eu.ixdavia.pnctrl.dcp.Server;
import eu.ixdavia.pnctrl.dcp.ValueBlock;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.PropertyBlockFactory;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.PcapIface;

import java.io.IOException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public final class IdentifyApp implements CommandLineApp {

    /**
     * The loop flag for runJob. It is cleared by a match, the round limit, the shutdown hook, or
     * the end of the polling loop in launch.
     */
    private boolean doContinue;

    @Override
    public void launch(final AppOptions options) {
        Iface iface = CommandLineHelper.getIface(options);
        configureIface(iface, options);
        final Server dcp = new Server(iface);
        // The period ranges from 1 ms to one hour, with a default of 3000, and is handed to the
        // server as its timeout.
        int periodMs = CommandLineHelper.getOptionValue(options,
                Option.PERIOD, 1, 60 * 60 * 1000, 3000, false);
        // A count of 0 is allowed and means no round limit, because runJob limits rounds only when
        // count > 0.
        int count = CommandLineHelper.getOptionValue(options,
                Option.COUNT, 0, Integer.MAX_VALUE, 1, false);
        final String stationName = options.getOption(Option.STATION_NAME);
        if (stationName.isEmpty()) {
            System.err.println("Missing station_name parameter");
            return;
        }

        doContinue = true;
        dcp.setTimeout(periodMs);

        // Setup shutdown hook to exit nicely if CTRL-C is pressed
        Runnable quiter = new Runnable() {
            public void run() {
                // Interrupting first releases a worker blocked inside identify, so it can see the
                // cleared flag and finish.
                dcp.interruptPendingRequest();
                doContinue = false;
                System.out.println("Quitting.");
            }
        };
        CommandLineHelper.addShutdownHook(quiter);

        // Everything is set. Launch background thread:
        Thread job = new Thread(new Runnable() {
            public void run() {
                runJob(dcp, stationName, count);
            }
        });
        job.start();

        // Wait for the job to finish, stop waiting when quit is requested from input
        while (job.isAlive()) {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
                if (CommandLineHelper.checkInputForQuit()) {
                    break;
                }
            } catch (InterruptedException interrupt) {
                break;
            } catch (IOException ioe) {
                break;
            }
        }
        doContinue = false;
        dcp.interruptPendingRequest();
    }

    /**
     * Routine that should be run in background thread.
     */
    public void runJob(Server dcp, String stationName, int count) {
        // Repeat search with targeted broadcast
        doContinue = true;
        int iterations = 0;
        // Holds the station-name filter that PropertyBlockFactory builds from the name. The same
        // blocks are reused for every round.
        Vector<ValueBlock> blocks = new Vector<ValueBlock>(1);
        PropertyBlockFactory.INSTANCE.getBlocks(Device.STATIONNAME, stationName, blocks);
        NameOfStationValue reader = new NameOfStationValue();
        boolean responseReceived = false;
        while (doContinue) {
            System.out.println("Identify(stationName = \"" + stationName + "\")");
            List<DCPResponse> responses = dcp.identify(1, blocks);
            for (DCPResponse response : responses) {
                // Ignore all responses but targeted to the device we are looking for
                if (response.hasBlockFor(reader)) {
                    try {
                        String name = reader.getNameOfStation(response.getBlockFor(reader));
                        if (stationName.equals(name)) {
                            System.out.printf("Response received: %s %s\n",
                                    new Address(Address.AddressType.MAC, response.getSourceAddress()),
                                    name);
                            responseReceived = true;
                            doContinue = false;
                        }
                    } catch (BlockException be) {
                        // ignored
                    }
                }
            }
            // Example with count = 3: after rounds 1 and 2, iterations is 1 and 2, both below 3,
            // so the loop goes on. After round 3, 3 < 3 fails and the loop stops. A match has
            // already cleared the flag, and && keeps it cleared.
            if (count > 0) {
                doContinue = doContinue && (++iterations < count);
            }
        }
        if (!responseReceived) {
            System.out.println("No reponse received.");
        }
    }

    private void configureIface(Iface iface, AppOptions options) {
        String macOption = options.getOption(Option.MAC);
        if (!macOption.isEmpty()) {
            try {
                Address mac = Address.fromString(Address.AddressType.MAC, macOption);
                // The cast requires the interface from getIface to be a PcapIface; any other type
                // throws ClassCastException. Only a malformed MAC string is caught.
                PcapIface pcap = (PcapIface) iface;
                pcap.overrideHwAddress(mac.getBytes());
            } catch (Address.AddressFormatException afe) {
                System.err.println("Invalid MAC option value is ignored.");
            }
        }
    }
}
