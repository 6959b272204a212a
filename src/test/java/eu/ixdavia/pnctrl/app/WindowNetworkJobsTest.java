/*
 * Runs the application's DCP jobs against simulated devices over a real veth pair, so it needs
 * root. devices() makes three devices with MAC 02:00:00:00:07:n, station names dev-a to dev-c,
 * device ID n with vendor 42 and IP 192.168.7.(10+n). Each test opens its own DeviceSim with
 * try-with-resources, so the pair is deleted even when an assertion fails. The Application
 * singleton is pointed at the near end before each job, and both timeouts are shortened for the
 * whole class and reset with null after it.
 */
package eu.ixdavia.pnctrl.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ixdavia.pnctrl.DeviceSim;
import eu.ixdavia.pnctrl.TestNet;
import eu.ixdavia.pnctrl.dcp.IdentifySniffEventHandler;
import eu.ixdavia.pnctrl.dcp.IdentifySnifferImpl;
import eu.ixdavia.pnctrl.dcp.Server;
import eu.ixdavia.pnctrl.dcp.ValueBlock;
import eu.ixdavia.pnctrl.gui.handlers.PDFExport;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.GetResult;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.PropertyBlockFactory;
import eu.ixdavia.pnctrl.sockets.PcapIface;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The window's network jobs below their dialogs: the calls their handlers make, against DeviceApp
 * with dev-a, dev-b and dev-c on the far end of pn70/pn71.
 */
class WindowNetworkJobsTest {

	@BeforeAll
	static void shortTimeouts() {
		// 1000 keeps each identify or request wait short, so the tests finish quickly.
		Preferences.INSTANCE_SCOPE.set(Preferences.P_IDENTIFY_TIMEOUT, 1000);
		Preferences.INSTANCE_SCOPE.set(Preferences.P_TIMEOUT_MS, 1000);
	}

	@AfterAll
	static void storedTimeouts() {
		Preferences.INSTANCE_SCOPE.set(Preferences.P_IDENTIFY_TIMEOUT, null);
		Preferences.INSTANCE_SCOPE.set(Preferences.P_TIMEOUT_MS, null);
	}

	private static Address mac(int n) {
		// n becomes the last byte, so mac(2) is 02:00:00:00:07:02.
		return new Address(Address.AddressType.MAC, new byte[] {2, 0, 0, 0, 7, (byte) n});
	}

	private static Address ip(int last) {
		return new Address(Address.AddressType.IP4, new byte[] {(byte) 192, (byte) 168, 7, (byte) last});
	}

	private static IPParameters params(int last) {
		return new IPParameters(ip(last), new Address(Address.AddressType.IP4, new byte[] {-1, -1, -1, 0}), ip(1));
	}

	/** Three devices answering on pn71 until closed. */
	private static DeviceSim devices() throws Exception {
		final List<Device> devices = new ArrayList<>();
		for (int n = 1; n <= 3; ++n) {
			final DataObject data = new DataObject();
			data.set(Device.MAC, mac(n));
			data.set(Device.STATIONNAME, "dev-" + (char) ('a' + n - 1));
			data.set(Device.DEVICEID, new DeviceID(n, 42));
			data.set(Device.IPPARAM, params(10 + n));
			devices.add(new Device(mac(n), data));
		}
		// The controller uses pn70 and the simulated devices answer on pn71.
		return new DeviceSim("pn70", "pn71", devices);
	}

	@Test
	void interfaceWithAddressOverrideIdentifiesByNameAndByIp() throws Exception {
		try (DeviceSim d = devices()) {
			final PcapIface iface = (PcapIface) TestNet.iface(d.net.near);
			// The near end now uses a different source MAC, and identification must still work
			// with it.
			iface.overrideHwAddress(new byte[] {2, 0x77, 0, 0, 0, 1});
			Application.INSTANCE.setDCController(iface);
			final IDCPController dcp = Application.INSTANCE.getDController();
			final Filter byName = new Filter();
			byName.set(Device.STATIONNAME, "dev-b");
			final List<Device> named = dcp.identify(byName);
			assertEquals(1, named.size());
			assertEquals(mac(2), named.get(0).getAddress());
			final Filter byIp = new Filter();
			// params(13) are dev-c's parameters, so exactly that device matches.
			byIp.set(Device.IPPARAM, params(13));
			final List<Device> found = dcp.identify(byIp);
			assertEquals(1, found.size());
			assertEquals("dev-c", found.get(0).getStationName());
		}
	}

	@Test
	void getReadsAllParametersOrTheChosenOnes() throws Exception {
		try (DeviceSim d = devices()) {
			Application.INSTANCE.setDCController(TestNet.iface(d.net.near));
			final List<GetResult> results = new ArrayList<>();
			// Results arrive through the GET_RESULTS event; removing the handler in finally keeps
			// it from outliving the test on the singleton.
			final Application.EventHandler<GetResult> handler = results::add;
			Application.INSTANCE.subscribe(Application.Event.GET_RESULTS, handler);
			try {
				Application.INSTANCE.getDController().getAll(mac(2));
				Application.INSTANCE.getDController().get(mac(2), List.of(Device.STATIONNAME));
			} finally {
				Application.INSTANCE.unsubscribe(Application.Event.GET_RESULTS, handler);
			}
			// Each call gives one result, in call order: the first holds all parameters, the
			// second only the station name it asked for.
			assertEquals(2, results.size());
			assertEquals("dev-b", results.get(0).get(Device.STATIONNAME));
			assertEquals(ip(12), results.get(0).get(Device.IPPARAM).getAddress());
			assertEquals(42, results.get(0).get(Device.DEVICEID).getVendorID());
			assertEquals(Set.of(Device.STATIONNAME), results.get(1).getProperties());
			assertTrue(!results.get(1).has(Device.IPPARAM));
		}
	}

	@Test
	void snifferReportsOnlyTheUnansweredStationAndThePdfListsIt(@TempDir File dir) throws Exception {
		try (DeviceSim d = devices()) {
			// The sniffer watches identify requests and answers on the near end.
			final IdentifySnifferImpl sniffer = new IdentifySnifferImpl(TestNet.iface(d.net.near));
			sniffer.start();
			// Another program on the same interface searches for two stations; dev-b answers.
			final Server other = new Server(TestNet.iface(d.net.near));
			// A second Server with a 500 ms timeout stands in for another program sending on the
			// same interface.
			other.setTimeout(500);
			for (String name : new String[] {"nobody-here", "dev-b"}) {
				final List<ValueBlock> blocks = new ArrayList<>();
				PropertyBlockFactory.INSTANCE.getBlocks(Device.STATIONNAME, name, blocks);
				other.identify(1, blocks);
			}
			// Gives the sniffer 300 ms to see both requests and dev-b's answer before its events
			// are read.
			Thread.sleep(300);
			final List<String> missing = new ArrayList<>();
			// Only newRequest records anything, and the test expects it only for the request that
			// got no answer.
			assertTrue(sniffer.checkForEvent(new IdentifySniffEventHandler() {
				public void startSniffing() {
				}

				public void newRequest(Address source, int identifier, long time, Filter request) {
					missing.add(request.get(Device.STATIONNAME));
				}

				public void response(int identifier, long time, Address responderAddress) {
				}

				public void timeout(int identifier) {
				}
			}));
			sniffer.stop();
			assertEquals(List.of("nobody-here"), missing);
			final File pdf = new File(dir, "report.pdf");
			// A report with no devices, listing only the unanswered station names.
			assertEquals(PDFExport.ExportResult.Status.OK,
					new PDFExport().create(pdf, Collections.emptyList(), missing).status);
			final PdfReader reader = new PdfReader(pdf.getPath());
			final StringBuilder text = new StringBuilder();
			// PdfReader numbers pages from 1.
			for (int page = 1; page <= reader.getNumberOfPages(); ++page) {
				text.append(new PdfTextExtractor(reader).getTextFromPage(page));
			}
			assertTrue(text.toString().contains("nobody-here"), text.toString());
			// An interface that cannot be opened starts no sniffer.
			TestNet.check("ip", "link", "set", d.net.near, "down");
			// start must return without throwing on the downed interface; closing the DeviceSim
			// still deletes the pair.
			new IdentifySnifferImpl(TestNet.iface(d.net.near)).start();
		}
	}
}
