package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.sockets.Iface;

/**
 * For discovering devices in particular LAN by address range specified.
 */
public interface IArpController {

    /**
     * Discovers devices in LAN using ARP protocol by sending queries to addresses from range 
     * and listening to their replies. Function returns after all devices found or timeout has 
     * expired.
     * 
     * @param range range of addresses to send queries to
     * @param timeoutMs amount of time in ms this function will work at worst
     * @return collection of devices found
     * @throws Iface.AddressNotAvailableException if current IP or MAC address of the system cannot be found
     */
    public ArpSearchResult scan(IAddressRange range, int timeoutMs) 
    throws Iface.AddressNotAvailableException;
    
}
