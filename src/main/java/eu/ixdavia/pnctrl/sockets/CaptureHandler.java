/*
 * Capture loops call accept only on packets for which test returned true.
 */
package eu.ixdavia.pnctrl.sockets;

import org.jnetpcap.packet.JPacket;

public interface CaptureHandler {

    boolean test(JPacket packet);

    void accept(JPacket packet);
}
