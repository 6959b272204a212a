package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.model.Address;

/**
 * Provides interface to get range of IP addresses to process.
 */
public interface IAddressRange extends Iterable<Address>  {
	
    /**
     * @return number of IP addresses in the range
     */
	int size();
	
}
