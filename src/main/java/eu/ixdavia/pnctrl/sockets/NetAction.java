/*
 * Runs send and capture operations on one interface through a pcap connection. start opens the
 * connection and may install a BPF filter. send and capture require a started connection with
 * status OK, and close releases it. capture sends an optional frame, then polls pcap in
 * non-blocking mode one packet at a time. It passes each packet to a CaptureHandler until a count
 * or time limit is reached or another thread calls stop.
 */
package eu.ixdavia.pnctrl.sockets;

import eu.ixdavia.pnctrl.app.Application;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jnetpcap.Pcap;
import org.jnetpcap.PcapBpfProgram;
import org.jnetpcap.packet.JPacket;
import org.jnetpcap.packet.JPacketHandler;

public class NetAction {

    private static final long NS_IN_MS = 1000000;
    private final Logger logger
            = Application.getLogger(getClass().getPackage().getName());
    private final Iface device;
    /**
     * Null until start; start replaces it only when the current connection is not OK.
     */
    private Connection<Pcap> connection;
    /**
     * Guarded by this: stop clears it and toContinue resets it.
     */
    private boolean doContinue = true;

    public NetAction(Iface iface) {
        this.device = iface;
    }

    /**
     * Starts new pcap connection
     *
     * @param timeout listening timeout
     * @return true if successful
     */
    public boolean start(int timeout) {
        return start(timeout, 0);
    }

    /**
     * Starts new pcap connection
     *
     * @param timeout listening timeout
     * @param ethertypeFilter ethertype to filter on, 0 for no filter
     * @return true if successful
     */
    public boolean start(int timeout, int ethertypeFilter) {
        // Opening twice while OK is rejected, but a NOT_OK or CLOSED connection is replaced.
        if (null != this.connection 
                && this.connection.getStatus() == Connection.Status.OK) {
            throw new IllegalStateException(Messages.getString("netAction0"));
        }
        try {
            // Only PcapConnection instances are accepted; any other implementation leads to the
            // ClassCastException branch, which returns false.
            this.connection = (PcapConnection) this.device.getConnection(timeout);
            
            // A failed open has no pcap to filter; it is reported below.
            if (ethertypeFilter != 0 && this.connection.getStatus() == Connection.Status.OK) { 
                String exp;
                // For DCP the filter also checks the frame id: ether[14:2] reads it right after
                // the 14-byte Ethernet header, and ether[18:2] after a 4-byte VLAN tag.
                if ((FrameId.ETHTYPE == ethertypeFilter)) {
                    // DCP frame ids, plain or VLAN tagged
                    exp = "(ether proto 0x8892 and ether[14:2] >= 0xFEFC and ether[14:2] <= 0xFEFF) or "
                            + "(ether proto 0x8100 and ether[18:2] >= 0xFEFC and ether[18:2] <= 0xFEFF)";
                } else {
                    // For example, 0xABCD becomes "ether proto 0xABCD".
                    exp = String.format("ether proto 0x%X", ethertypeFilter);
                }
                
                PcapBpfProgram program = new PcapBpfProgram();
                int optimize = 1; // 0 = false
                int mask = 0xFFFFFFFF;
                Pcap pcap = this.connection.getConnectionObject();
                // Filter errors are only logged; start still returns true when the connection is
                // OK, and capture then runs unfiltered.
                if (pcap.compile(program, exp, optimize, mask) != Pcap.OK) {
                    this.logger.severe("Unable to create packet filter: " + pcap.getErr());
                } else {
                    if (pcap.setFilter(program) != Pcap.OK) {
                        this.logger.severe("Unable to set packet filter: " + pcap.getErr());
                    }
                }
            }
        } catch (ClassCastException exception) {
            this.logger.severe(Messages.getString("netAction1")
                    + Messages.getString("netAction2"));
            return false;
        }
        // Catches connections that opened with a non-OK status.
        if (this.connection.getStatus() != Connection.Status.OK) {
            this.logger.severe(Messages.getString("netAction3") + device);
            return false;
        }
        this.logger.fine(Messages.getString("netAction4") 
                + device + " timeout=" + timeout);
        return true;
    }

    public void close() {
        // Closing before start or closing twice only logs a warning; a NOT_OK connection is still
        // closed.
        if (null == this.connection 
                || this.connection.getStatus() == Connection.Status.CLOSED) {
            this.logger.log(Level.WARNING, Messages.getString("netAction7"));
            return;
        }
        this.connection.close();
        this.logger.log(Level.FINE, Messages.getString("netAction6") + this.device);
    }

    /**
     * Takes effect at the next loop check in capture; if no capture is running, it aborts the next
     * capture before its first dispatch.
     */
    public void stop() {
        synchronized (this) {
            doContinue = false;
        }
    }

    public boolean send(byte[] packet) {
        if (null == this.connection 
                || this.connection.getStatus() != Connection.Status.OK) {
            throw new IllegalStateException(Messages.getString("netAction8"));
        }
        Pcap pcap = this.connection.getConnectionObject();
        // A pcap send error returns false rather than throwing; only a missing or non-OK
        // connection throws.
        int result = pcap.sendPacket(packet);
        if (result == Pcap.OK) {
            this.logger.fine(Messages.getString("netAction9") 
                    + packet.length + "B");
            return true;
        } else {
            this.logger.log(Level.SEVERE, Messages.getString("netAction11"));
            return false;
        }
    }

    public int capture(final int limit, final CaptureHandler handler, 
            int timeoutMS, byte[] sendFirst) {
        if (null == this.connection 
                || this.connection.getStatus() != Connection.Status.OK) {
            throw new IllegalStateException(Messages.getString("netAction12"));
        }
        // Counts only the packets the handler accepts, so limit applies to matches, not to every
        // frame seen.
        final JPacketHandler<Monitor> jpHandler = new JPacketHandler<Monitor>() {
            @Override
            public void nextPacket(JPacket packet, Monitor user) {
                if (handler.test(packet)) {
                    user.accepted++;
                    handler.accept(packet);
                }
            }
        };
        StringBuilder errbuf = new StringBuilder();
        Pcap pcap = this.connection.getConnectionObject();
        // Non-blocking mode lets dispatch return when no packet is waiting, so the loop can check
        // its limits; a failure is logged and capture goes on.
        if (-1 == pcap.setNonBlock(1, errbuf)) {
            this.logger.severe(Messages.getString("netAction13") + errbuf);
        } else {
            this.logger.fine(Messages.getString("netAction14"));
        }
        // The frame is sent after the connection is open, so replies that arrive at once are
        // buffered for the loop below.
        if (sendFirst != null) {
            this.logger.fine(Messages.getString("netAction15"));
            if (send(sendFirst)) this.logger.
                    fine(Messages.getString("netAction16"));
        }
        Monitor monitor = new Monitor();
        long start = System.nanoTime();
        // An int times a long gives a long: 500 ms becomes 500,000,000 ns without overflow.
        long timeLimit = timeoutMS * NS_IN_MS;
        // A zero limit or zero timeout disables that bound, and with both zero the loop runs until
        // stop. With limit 3 and timeout 500, it ends after the third match or after 500 ms.
        for (boolean work = true; work && toContinue();) {
            // Handles at most one packet per call, so the limit is checked after every packet and
            // never overshot.
            pcap.dispatch(1, jpHandler, monitor);
            work = !((0 != limit && monitor.accepted >= limit)
                    || (0 != timeLimit 
                            && (System.nanoTime() - start > timeLimit)));
            try {
                // The 1 ms pause keeps the non-blocking poll from spinning.
                TimeUnit.MILLISECONDS.sleep(1);
            } catch (InterruptedException exc) {
            }
        }
        return monitor.accepted;
    }

    /**
     * Returns false once after stop and resets the flag, so a later capture runs normally.
     */
    private synchronized boolean toContinue() {
        if (this.doContinue) {
            return true;
        }
        this.doContinue = true;
        return false;
    }

    /**
     * Mutable counter passed to pcap as the user object, so the anonymous handler can update it.
     */
    private static class Monitor {

        int accepted = 0;
    }
}
