package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.model.Address;

/**
 * Single entry of ARP scan representing one device. Contains cortege as MAC address-IP address.
 */
public class ArpDevice {

    /**
     * Fixed MAC-IP pair, set once in the constructor.
     */
    private final Address mac;
    private final Address ip;
    
    /**
     * Create an instance of the entry with MAC and IP address. 
     * @param hardwareAddress MAC address {@link eu.ixdavia.pnctrl.model.Address}
     * @param ipAddress IP address {@link eu.ixdavia.pnctrl.model.Address}
     */
    public ArpDevice(Address hardwareAddress, Address ipAddress) {
        // These checks run only with assertions enabled (-ea). Otherwise mismatched types are
        // accepted.
        assert(Address.AddressType.MAC == hardwareAddress.getType());
        assert(Address.AddressType.IP4 == ipAddress.getType());
        
        mac = hardwareAddress;
        ip = ipAddress;
    }

    /**
     * Returns MAC address of device
     * @return MAC address of device
     */
    public Address getMac() {
        return mac;
    }

    /**
     * Returns IP address of device
     * @return IP address of device
     */
    public Address getIp() {
        return ip;
    }
    
    /**
     * Returns string representation of ARP entry. For logging it or displaying to user.
     * @return string representation of ARP entry
     */
    @Override
	public String toString() {
        // Prints as "ip -> mac".
        return ip.toString() + " -> " + mac.toString();
    }
}
