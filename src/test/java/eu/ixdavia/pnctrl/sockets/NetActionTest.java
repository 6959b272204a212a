/*
 * Sends one DCP Identify request from the near end of a TestNet pair and captures it at the far
 * end. It checks that DCPCaptureHandler accepts only the matching XID and function, and that the
 * source and blocks arrive intact.
 */
package eu.ixdavia.pnctrl.sockets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ixdavia.pnctrl.TestNet;

import org.junit.jupiter.api.Test;

class NetActionTest {

	@Test
	void dcpFrameSentOnOneEndIsCapturedOnTheOther() throws Exception {
		try (TestNet net = new TestNet("pnt0", "pnt1")) {
			final Iface sender = TestNet.iface(net.near);
			final NetAction tx = new NetAction(sender);
			final NetAction rx = new NetAction(TestNet.iface(net.far));
			// The sender opens without a filter; the receiver filters on FrameId.ETHTYPE.
			assertTrue(tx.start(1000));
			assertTrue(rx.start(1000, FrameId.ETHTYPE));
			// A four-byte block payload. Its length goes into both the DCP header and init, so the
			// two agree.
			final byte[] blocks = {(byte) 0xFF, (byte) 0xFF, 0, 0};
			final byte[] frame = new Packet.PacketBuilder().init(new DCPHeaderBuilder()
					.setService(DCPFunction.IDENTIFY_REQ)
					.setServiceType(DCPHeaderBuilder.ServiceType.REQUEST)
					.setXid(4711).setDCPLength(blocks.length)
					.setDestination(DCPHeaderBuilder.MC_DCP).setSource(sender.getHwAddress())
					.getHeader(), blocks.length).append(blocks).getPacket().toBytes();
			// The 200 ms delay makes sure the receiver's capture is running before the frame
			// leaves.
			new Thread(() -> {
				sleep(200);
				tx.send(frame);
			}).start();
			final DCPCaptureHandler wrongXid = new DCPCaptureHandler(4712, DCPFunction.IDENTIFY_REQ);
			final DCPCaptureHandler handler = new DCPCaptureHandler(4711, DCPFunction.IDENTIFY_REQ);
			// A count of 0 with a 1500 ms window. The return value must be 1, the one packet the
			// handler accepted.
			assertEquals(1, rx.capture(0, new CaptureHandler() {
				@Override
				public boolean test(org.jnetpcap.packet.JPacket packet) {
					// Every packet is also offered to the handler waiting for XID 4712, which must
					// end up with nothing.
					if (wrongXid.test(packet)) {
						wrongXid.accept(packet);
					}
					return handler.test(packet);
				}

				@Override
				public void accept(org.jnetpcap.packet.JPacket packet) {
					handler.accept(packet);
				}
			}, 1500, null));
			assertTrue(wrongXid.getCaptured().isEmpty());
			assertArrayEquals(sender.getHwAddress(), handler.getCaptured().get(0).getSource());
			assertArrayEquals(blocks, handler.getCaptured().get(0).getDCPBlocks());
			tx.close();
			rx.close();
		}
	}

	/**
	 * Restores the interrupt flag instead of dropping it, since the sending thread cannot throw.
	 */
	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException exc) {
			Thread.currentThread().interrupt();
		}
	}
}
