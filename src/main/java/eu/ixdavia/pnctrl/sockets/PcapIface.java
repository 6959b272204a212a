package eu.ixdavia.pnctrl.sockets;

import java.io.IOException;
import java.util.Arrays;

import org.jnetpcap.PcapIf;

public final class PcapIface implements Iface {

	private final PcapIf device;
	private byte[] addressOverride;
	private byte[] networkAddressOverride;
	
	public PcapIface(PcapIf iface) {
		device = iface;
	}
	
	@Override
	public String getName() {
		final String name = device.getName();
		// Never returns null; callers get an empty string instead.
		return null == name ? "" : name; //$NON-NLS-1$
	}

	@Override
	public String getDescription() {
		final String dsc = device.getDescription();
		return null == dsc ? "" : dsc; //$NON-NLS-1$
	}

	@Override
	public byte[] getHwAddress() throws AddressNotAvailableException {
		if (addressOverride != null) {
			// A copy, so callers cannot alter the stored override.
			return Arrays.copyOf(addressOverride, addressOverride.length);
		}
		try {
			final byte[] hwa = device.getHardwareAddress();
			if (null == hwa) {
				throw new AddressNotAvailableException(Messages.getString("pcapIface2")); //$NON-NLS-1$
			}
			// Unlike the override, the device's array is returned as it is.
			return hwa;
		} catch (IOException exception) {
			throw new AddressNotAvailableException(Messages.getString("pcapIface2") + exception.getMessage()); //$NON-NLS-1$
		}
	}
	
	@Override
	public byte[] getNetworkAddress() throws AddressNotAvailableException {
		if (networkAddressOverride != null) {
			return Arrays.copyOf(networkAddressOverride, networkAddressOverride.length);
		}
		try {
			// Only the first address is used. An empty list, a missing address or any other
			// exception is reported as AddressNotAvailableException.
			final byte[] add = device.getAddresses().get(0).getAddr().getData();
			if (null == add) {
				throw new AddressNotAvailableException("Error during network address retrieval");
			}
			return add;
		} catch (Exception exc) {
			throw new AddressNotAvailableException("Error during network address retrieval");
		}
	}


	@Override
	public String toString() {
		try {
			return String.format(
				Messages.getString("pcapIface3") + " %s\n" + Messages.getString("pcapIface5") + " %s\n" + Messages.getString("pcapIface7") + " %s" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				, getName()
				, getDescription()
				, addressToString(getHwAddress())
			);
		} catch (AddressNotAvailableException exception) {
			// Fallback text for when no hardware address can be read.
			return String.format(
				Messages.getString("pcapIface4") + " %s\n" + Messages.getString("pcapIface5") + " %s" + Messages.getString("pcapIface6") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				, getName()
				, getDescription()
			);
		}
	}

	@Override
	public Connection<?> getConnection(int timeoutMS) {
		return new PcapConnection(this, timeoutMS);
	}
	
	/**
	 * Sets a different MAC address for this interface
	 * @param newAddress
	 * @see #restoreHwAddress()
	 */
	public final void overrideHwAddress(byte[] newAddress) {
		// Copied so later changes to the caller's array do not affect this interface.
		addressOverride = Arrays.copyOf(newAddress, newAddress.length);
	}
	
	/**
	 * Sets a different Network address for this interface
	 * @param newAddress
	 */
	public final void overrideNetAddress(byte[] newAddress) {
		networkAddressOverride = Arrays.copyOf(newAddress, newAddress.length);
	}
	
	/**
	 * If overridden, restores the original MAC HW address of this interface
	 * @see #overrideHwAddress(byte[])
	 */
	public final void restoreHwAddress() {
		addressOverride = null;
	}
	
	/**
	 * Example: {0x00, 0x1A, 0xFF} gives "00:1A:FF"; an empty array gives "".
	 */
	private String addressToString(byte[] address) {
		if(null == address) {
			return "null"; //$NON-NLS-1$
		}
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < address.length; ++i) {
			builder.append(String.format("%02X", Byte.valueOf(address[i]))); //$NON-NLS-1$
			if (i < address.length - 1) {
				builder.append(':');
			}
		}
		return builder.toString();
	}

}
