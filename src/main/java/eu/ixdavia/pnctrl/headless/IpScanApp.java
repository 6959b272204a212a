/*
 * ARP-scans an inclusive IPv4 range given by two options and prints, for each device found, its
 * IP, its MAC and the organization looked up from the MAC. Timing options default to
 * instance-scope preferences and are written back before the ArpController is created.
 * AddressRange turns both endpoints into unsigned 32-bit numbers held in longs. It yields
 * addresses by counting from the lower to the higher number, so either order of endpoints works.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RecentAddresses;
import eu.ixdavia.pnctrl.arp.ArpController;
import eu.ixdavia.pnctrl.arp.ArpDevice;
import eu.ixdavia.pnctrl.arp.ArpSearchResult;
import eu.ixdavia.pnctrl.arp.IAddressRange;
import eu.ixdavia.pnctrl.gui.mapping.OrganizationIPMapping;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.util.Iterator;

/**
 * Text console UI.
 */
public final class IpScanApp implements CommandLineApp {

    @Override
    public void launch(AppOptions options) {
        Iface iface = CommandLineHelper.getIface(options);
        IAddressRange range = getAddresses(options);
        // A null range means getAddresses has already printed the reason, so no scan is run.
        if (range != null) {
            int timeout = CommandLineHelper.getOptionValue(options, Option.DELAY, 1, 3600 * 1000,
                    Preferences.INSTANCE_SCOPE.get(Preferences.P_ARP_TIMEOUT), false);
            int period = CommandLineHelper.getOptionValue(options, Option.PERIOD, 1, 1000,
                    Preferences.INSTANCE_SCOPE.get(Preferences.P_ARP_INTERVAL), false);
            int tries = CommandLineHelper.getOptionValue(options, Option.COUNT, 1, 1000,
                    Preferences.INSTANCE_SCOPE.get(Preferences.P_ARP_TRIES), false);

            // Only the timeout is passed to scan directly. Period and tries are stored here as
            // preferences.
            Preferences.INSTANCE_SCOPE.set(Preferences.P_ARP_TIMEOUT, timeout);
            Preferences.INSTANCE_SCOPE.set(Preferences.P_ARP_INTERVAL, period);
            Preferences.INSTANCE_SCOPE.set(Preferences.P_ARP_TRIES, tries);

            final ArpController arp = new ArpController(iface);
            try {
                ArpSearchResult result = arp.scan(range, timeout);
                printResults(result);
            } catch (Iface.AddressNotAvailableException anae) {
                System.err.println("Operation failed: " + anae.toString());
            }
        }
    }

    private void printResults(final ArpSearchResult result) {
        OrganizationIPMapping map = OrganizationIPMapping.GET_INSTANCE();
        for (ArpDevice device : result.getDevices()) {
            String oui = map.get(device.getMac());
            System.out.printf("%-15s %s %s\n",
                    device.getIp(),
                    device.getMac(),
                    oui);
        }
    }

    private IAddressRange getAddresses(AppOptions options) {
        String start = options.getOption(Option.IP_RANGE_START);
        String end = options.getOption(Option.IP_RANGE_END);
        // Both endpoints are required. A missing one or a malformed one prints an error and
        // returns null.
        if (start.isEmpty() || end.isEmpty()) {
            System.err.println("Address range not specified.");
            return null;
        } else {
            try {
                Address ipstart = Address.fromString(Address.AddressType.IP4, start);
                Address ipend = Address.fromString(Address.AddressType.IP4, end);
                return new AddressRange(new RecentAddresses.AddressPair(ipstart, ipend));
            } catch (Address.AddressFormatException afe) {
                System.err.println("Invalid address format.");
                return null;
            }
        }
    }

    /**
     * Acts as both the range and its iterator. iterator() builds a fresh instance from the same
     * limits, so each loop starts again at the low end.
     */
    private static class AddressRange implements IAddressRange, Iterator<Address> {

        private final RecentAddresses.AddressPair limits;
        private long iter = 0;
        private long endIter = 0;

        public AddressRange(final RecentAddresses.AddressPair limits) {
            this.limits = limits;
            byte[] startBytes = limits.start.getBytes();
            for (int i = 0; i < limits.start.getType().getLength(); i++) {
                iter <<= 8;
                iter |= startBytes[i] & 0xFFL;
            }
            byte[] endBytes = limits.end.getBytes();
            for (int i = 0; i < limits.end.getType().getLength(); i++) {
                endIter <<= 8;
                endIter |= endBytes[i] & 0xFFL;
            }
            // The swap lets the endpoints come in either order.
            if (endIter < iter) {
                long tmp = iter;
                iter = endIter;
                endIter = tmp;
            }
        }

        @Override
        public Iterator<Address> iterator() {
            return new AddressRange(limits);
        }

        @Override
        public int size() {
            return (int) (endIter - iter + 1L);
        }

        @Override
        public void remove() {
            throw new AssertionError("operation \"remove\" is not supported");
        }

        @Override
        public boolean hasNext() {
            return iter <= endIter;
        }

        @Override
        public Address next() {
            long addr = iter;
            iter++;
            byte[] addrBytes = new byte[Address.AddressType.IP4.getLength()];
            for (int i = 0; i < addrBytes.length; i++) {
                addrBytes[addrBytes.length - 1 - i] = (byte) addr;
                addr >>= 8;
            }
            return new Address(Address.AddressType.IP4, addrBytes);
        }
    }
}
