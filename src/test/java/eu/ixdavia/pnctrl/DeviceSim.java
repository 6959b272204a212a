package eu.ixdavia.pnctrl;

import eu.ixdavia.pnctrl.app.DeviceApp;
import eu.ixdavia.pnctrl.model.Device;

import java.util.Collection;

/** The project's DeviceApp answering on the far end of a fresh veth pair until closed. */
public final class DeviceSim implements AutoCloseable {

	public final TestNet net;
	private final DeviceApp app;
	private final Thread loop;
	private volatile boolean running = true;

	public DeviceSim(String near, String far, Collection<Device> devices) throws Exception {
		net = new TestNet(near, far);
		app = new DeviceApp(TestNet.iface(far), devices);
		app.open();
		loop = new Thread(() -> {
			while (running) {
				app.runOnce(1000);
			}
		});
		loop.start();
	}

	@Override
	public void close() throws Exception {
		running = false;
		loop.join();
		app.close();
		net.close();
	}
}
