/*
 * Simulates one or more devices on the chosen network interface until the user quits. The devices
 * come from an XML file when an input file is named, otherwise from MAC, station name and IP
 * options. These are handed to a DeviceApp, which is opened, given a shutdown hook that closes it,
 * and then driven in a loop. The loop alternates a simulation step with a check of console input.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.DeviceApp;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceDeserializator;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.XMLDeviceDeserializator;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Headless implementation of the Test Device application.
 */

public final class TestDevice 
        implements CommandLineApp
{

    @Override
    public void launch(final AppOptions options)
    {
        final Iface iface = CommandLineHelper.getIface(options);
        final Collection<Device> devices = createDevices(options, iface);
        // An empty collection means the reason has already been printed, so nothing is opened.
        if (devices.isEmpty()) 
        {
            return;
        }
        final DeviceApp simulation = new DeviceApp(iface, devices); 
        simulation.open();
        // The loop below exits without calling close, so this hook is what closes the simulation
        // when the JVM shuts down.
        final Runnable quiter = new Runnable()
        {

            @Override
            public void run()
            {
                simulation.close();
            }
        };
        CommandLineHelper.addShutdownHook(quiter);
        // Each pass runs one simulation step with the value 1000 and then polls the console. The
        // loop ends on a quit request, on interruption or on an I/O error while reading input.
        while (true)
        {
            simulation.runOnce(1000);
            try
            {
                TimeUnit.MICROSECONDS.sleep(1L);
                if (CommandLineHelper.checkInputForQuit())
                {
                    break;
                }
            }
            catch (final InterruptedException ie)
            {
                break;
            }
            catch (final IOException ioe)
            {
                break;
            }
        }        
    }
    
    /**
     * Reads device information.
     * @param options user input
     * @param iface selected network interface
     * @return devices or an empty collection if method fails to read any info.
     */
    private Collection<Device> createDevices(
            final AppOptions options, final Iface iface)
    {
        // A named input file takes precedence, and then the device options on the command line are
        // not read at all.
        final String fileName = options.getOption(Option.INPUT);
        if (fileName.isEmpty())
        {
            // Read CLI args
            final Device device = createDeviceFromArgs(options, iface);
            if (null == device)
            {
                System.err.println("No information about the device was provided.");
                return Collections.emptyList();
            }
            final List<Device> devices = new ArrayList<Device>(1);
            devices.add(device);
            return devices;
        }
        // Read file
        final XMLDeviceDeserializator deserializator 
            = new XMLDeviceDeserializator();
        final DeviceDeserializator.Result result 
            = deserializator.deserialize(fileName);
        // A read that succeeds but yields no devices also counts as a failure, so the caller gets
        // an empty list and stops.
        if (!result.success || result.devices.isEmpty())
        {
            System.err.println("Failed to read device info: " + result.message);
            return Collections.emptyList();
        }
        return result.devices;
    }
    
    /**
     * Creates a device from command line arguments.
     * @param options user input
     * @param iface selected network interface
     * @return device or {@code null} if there's not enough information in
     *  command line options or those informations are malformed.
     */
    private Device createDeviceFromArgs(
            final AppOptions options, final Iface iface)
    {
        final String addressString = options.getOption(Option.MAC);
        final String nameString = options.getOption(Option.STATION_NAME);
        final String ipa = options.getOption(Option.IP_ADDRESS);
        final String ipm = options.getOption(Option.IP_MASK);
        final String ipg = options.getOption(Option.IP_GATE);
        // A MAC address is always needed. Without the mac option, the interface's hardware address
        // is used, and if that is unavailable no device is created.
        final Address mac;
        if (addressString.isEmpty())
        {
            // No address given, use one from interface
            try
            {
                mac = new Address(Address.AddressType.MAC, iface.getHwAddress());
            }
            catch (final Iface.AddressNotAvailableException e)
            {
                System.err.println("Failed to determine MAC address");
                return null;
            }
        }
        else
        {
            // Use address given as argument
            try
            {
                mac = Address.fromString(Address.AddressType.MAC, addressString);
            }
            catch (final Address.AddressFormatException afe)
            {
                System.err.println("Invalid value of mac parameter");
                return null;
            }
        }
        final DataObject deviceData = new DataObject();
        deviceData.set(Device.MAC, mac);
        // The station name is optional and is set only when given.
        if (!nameString.isEmpty())
        {
            deviceData.set(Device.STATIONNAME, nameString);
        }
        // IP parameters are set only when an IP address is given. Without one, the mask and
        // gateway options are ignored.
        if (!ipa.isEmpty())
        {
            try
            {
                final Address ipadd = Address.fromString(Address.AddressType.IP4, ipa);
                // The mask and gateway default to ZERO_IP and keep that value when missing or
                // malformed, whereas a malformed address rejects the whole device. For example, a
                // valid ip_address with ip_mask "abc" still yields a device with mask ZERO_IP.
                Address ipmask = IPParameters.ZERO_IP;
                Address ipgate = IPParameters.ZERO_IP;
                if (!ipm.isEmpty())
                {
                    try
                    {
                        ipmask = Address.fromString(Address.AddressType.IP4, ipm);
                    }
                    catch (final Address.AddressFormatException afe) 
                    {
                      // ignore it
                    }
                }
                if (!ipg.isEmpty())
                {
                    try
                    {
                        ipgate = Address.fromString(Address.AddressType.IP4, ipg);
                    }
                    catch (final Address.AddressFormatException afe) 
                    {
                      // ignore it
                    }
                }
                deviceData.set(Device.IPPARAM, new IPParameters(
                        ipadd, ipmask, ipgate));
            }
            catch (final Address.AddressFormatException afe)
            {
                System.err.println("Invalid value of ip_address parameter");
                return null;
            }
        }
        // The device is built from the resolved MAC plus the collected data object, which also
        // holds that MAC under Device.MAC.
        return new Device(mac, deviceData);
    }
    
}
