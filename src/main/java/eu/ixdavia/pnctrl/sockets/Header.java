/*
 * Writes a protocol layer's fields into a packet buffer and reports how many bytes its layers take
 * up.
 */
package eu.ixdavia.pnctrl.sockets;

import org.jnetpcap.packet.JPacket;

public interface Header {

    void setup(JPacket packet) throws HeaderSetupException;
    int getLength();

    /**
     * Unchecked, so callers of setup need not catch it.
     */
    public static class HeaderSetupException extends IllegalStateException {
        private static final long serialVersionUID = 1L;

        public HeaderSetupException(String message) {
            super(message);
        }
    }
}
