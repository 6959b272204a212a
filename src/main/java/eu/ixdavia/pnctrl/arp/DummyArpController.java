package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.sockets.Iface;

/**
 * Fake ARP controller for testing without a network. Every address of the range answers, with a
 * made-up MAC address derived from the IP address.
 */
public class DummyArpController implements IArpController {

    /**
     * Locally administered MAC prefix; the four IP address bytes follow it, so 192.168.0.1 gives
     * 02:00:C0:A8:00:01.
     */
    private static final byte[] MAC_PREFIX = new byte[] { 0x02, 0x00 };

    /**
     * @param iface not used, nothing is sent or captured
     */
    public DummyArpController(Iface iface) {
    }

    /**
     * Answers at once; the timeout is not used.
     */
    @Override
    public ArpSearchResult scan(IAddressRange range, int timeoutMs) {
        ArpSearchResult result = new ArpSearchResult();
        for (Address ip : range) {
            byte[] mac = new byte[Address.AddressType.MAC.getLength()];
            System.arraycopy(MAC_PREFIX, 0, mac, 0, MAC_PREFIX.length);
            System.arraycopy(ip.getBytes(), 0, mac, MAC_PREFIX.length, Address.AddressType.IP4.getLength());
            result.append(new ArpDevice(new Address(Address.AddressType.MAC, mac), ip));
        }
        return result;
    }

}
