/*
 * Describes a capture interface by name and addresses and opens connections on it. Addresses that
 * are not available are reported through a checked exception.
 */
package eu.ixdavia.pnctrl.sockets;

public interface Iface {

    String getName();

    String getDescription();

    byte[] getHwAddress() throws AddressNotAvailableException;

    byte[] getNetworkAddress() throws AddressNotAvailableException;

    Connection<?> getConnection(int timeout);
    
    public static class AddressNotAvailableException extends Exception {

        private static final long serialVersionUID = 1L;

        public AddressNotAvailableException(String message) {
            super(message);
        }
    }
}
