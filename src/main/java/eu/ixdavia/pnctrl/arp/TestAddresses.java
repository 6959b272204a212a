/*
 * Supplies a fixed range of four IPv4 addresses for ARP scans, parsed once at class load into one
 * static list that both iteration and size read.
 */
package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.model.Address;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * List of addresses to search for
 */
public class TestAddresses implements IAddressRange  {

	private static final List<Address> EXAMPLE_ADDRESSES = new ArrayList<Address>();
	
	static {
		// A parse failure here becomes an AssertionError, so the class fails to load instead of
		// yielding a shorter range.
		try {
			EXAMPLE_ADDRESSES.add(Address.fromString(Address.AddressType.IP4, "192.168.0.254"));
			EXAMPLE_ADDRESSES.add(Address.fromString(Address.AddressType.IP4, "192.168.0.36"));
			EXAMPLE_ADDRESSES.add(Address.fromString(Address.AddressType.IP4, "192.168.0.02"));
			EXAMPLE_ADDRESSES.add(Address.fromString(Address.AddressType.IP4, "192.168.0.01"));
			
		} catch (Address.AddressFormatException afe) {
			// static initialization, so any exception is critical 
			throw new AssertionError("Wrong address string");
		}
	}
	
	
	/**
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<Address> iterator() {
		// Every instance iterates the same shared list, in insertion order.
		return EXAMPLE_ADDRESSES.iterator();
	}
	

	/**
	 * @see eu.ixdavia.pnctrl.arp.IAddressRange#size()
	 */
	@Override
	public int size() {
		// ArpAddressGetter stops listening once this many distinct addresses have replied.
		return EXAMPLE_ADDRESSES.size();
	}
	
}
