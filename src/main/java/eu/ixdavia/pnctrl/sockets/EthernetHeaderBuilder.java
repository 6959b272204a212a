/*
 * Collects the destination, source and ethertype of an Ethernet header and produces a Header that
 * writes them into a packet. Setters reject addresses that are null or not six bytes long.
 * getHeader replaces unset addresses with six zero bytes and logs a warning. It copies the arrays
 * into an EthernetHeader, so later edits to the caller's arrays do not affect the built header.
 * Subclasses extend getHeader to wrap this header with further layers.
 */
package eu.ixdavia.pnctrl.sockets;

import eu.ixdavia.pnctrl.app.Application;

import java.util.Arrays;
import java.util.logging.Logger;

import org.jnetpcap.packet.JPacket;
import org.jnetpcap.protocol.lan.Ethernet;

public class EthernetHeaderBuilder implements HeaderBuilder {

    private static final int ADDRESS_LEN = 6;
    private final Logger logger
            = Application.getLogger(getClass().getPackage().getName());
    /**
     * Stored as given; the copy is made only when getHeader builds the header.
     */
    private byte[] destination;
    private byte[] source;
    /**
     * Stays 0 unless setType or a subclass sets it.
     */
    private int type;

    public final EthernetHeaderBuilder setDestination(byte[] value) {
        if (null == value || value.length != ADDRESS_LEN) {
            throw new IllegalArgumentException(
                    Messages.getString("ethernetHeaderB0"));
        }
        this.destination = value;
        return this;
    }

    public final EthernetHeaderBuilder setSource(byte[] value) {
        if (null == value || value.length != ADDRESS_LEN) {
            throw new IllegalArgumentException(
                    Messages.getString("ethernetHeaderB1"));
        }
        this.source = value;
        return this;
    }

    public final EthernetHeaderBuilder setType(int value) {
        this.type = value;
        return this;
    }

    @Override
    public Header getHeader() {
        checkArgs();
        return new EthernetHeader(this.destination, this.source, this.type);
    }

    /**
     * Defaults are stored back into the builder, so a second getHeader call does not warn again.
     */
    private void checkArgs() {
        if (null == this.destination) {
            this.logger.warning(Messages.getString("ethernetHeaderB2"));
            this.destination = new byte[ADDRESS_LEN];
        }
        if (null == this.source) {
            this.logger.warning(Messages.getString("ethernetHeaderB3"));
            this.source = new byte[ADDRESS_LEN];
        }
    }

    private static class EthernetHeader implements Header {

        /**
         * Six-byte destination, six-byte source and two-byte type.
         */
        private static final int LEN = 14;
        private final byte[] destination;
        private final byte[] source;
        private final int type;

        public EthernetHeader(byte[] dst, byte[] src, int type) {
            this.destination = Arrays.copyOf(dst, dst.length);
            this.source = Arrays.copyOf(src, src.length);
            this.type = type;
        }

        @Override
        public void setup(JPacket packet) {
            // Decodes the buffer first so the Ethernet view can be bound; a buffer with no
            // Ethernet header throws HeaderSetupException.
            packet.scan(1);
            Ethernet eth = new Ethernet();
            if (packet.hasHeader(eth)) {
                eth.destination(this.destination);
                eth.source(this.source);
                eth.type(this.type);
            } else {
                throw new HeaderSetupException(
                        Messages.getString("ethernetHeaderB4"));
            }
        }

        @Override
        public int getLength() {
            return LEN;
        }
    }
}
