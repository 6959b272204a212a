/*
 * Tests the window's file, view and settings jobs without their dialogs. A device list is written
 * as XML into a temporary directory and read back with XMLDeviceDeserializator. The result feeds
 * export fields, a PDF report, sorting and filtering. Other tests check that a listener may remove
 * itself while being notified, that update notices follow a local HTTP server's version file, and
 * that a stored setting survives a restart. For the restart, this class's main runs in child JVMs
 * that share one preferences root.
 */
package eu.ixdavia.pnctrl.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.gui.handlers.DeviceFiltering;
import eu.ixdavia.pnctrl.gui.handlers.DeviceSortingType;
import eu.ixdavia.pnctrl.gui.handlers.PDFExport;
import eu.ixdavia.pnctrl.gui.mapping.ExportField;
import eu.ixdavia.pnctrl.gui.mapping.VendorIDMapping;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.XMLDeviceDeserializator;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window's file, view and settings jobs below their dialogs. */
class WindowJobsTest {

	@TempDir
	Path dir;

	/**
	 * Placeholders in order: MAC address, station name, vendor ID, role and IP; the device number
	 * 1, the mask and the gateway are fixed.
	 */
	private static final String DCP = "<device address=\"%s\" type=\"MAC\"><stationName>%s</stationName>"
			+ "<deviceID device=\"1\" vendor=\"%d\"/><deviceRole><role>%s</role></deviceRole>"
			+ "<ipParameters conflict=\"false\" info=\"IP_SET\"><address>%s</address>"
			+ "<mask>255.255.255.0</mask><gateway>192.168.0.1</gateway></ipParameters></device>";
	/**
	 * %1$s fills both the address attribute and the mac element; these entries have no station
	 * name, role or device ID.
	 */
	private static final String ARP = "<device address=\"%1$s\" type=\"MAC\"><mac>%1$s</mac>"
			+ "<ipParameters conflict=\"false\" info=\"IP_SET\"><address>%2$s</address>"
			+ "<mask>255.255.255.0</mask><gateway>0.0.0.0</gateway></ipParameters><protocol>ARP</protocol></device>";

	/** Writes a device-list file and opens it the way File > Open does. */
	private List<Device> open(String... devices) throws Exception {
		final Path file = dir.resolve("list.profinetset");
		// Version 1 is the format version the serializer writes, and the empty header gives the
		// reader no header fields.
		Files.writeString(file, "<profinetset version=\"1\"><header/>" + String.join("", devices) + "</profinetset>");
		return new XMLDeviceDeserializator().deserialize(file.toString()).devices;
	}

	private List<Device> sample() throws Exception {
		// Five devices in a fixed order that the tests index by: plc-b, two io-a entries sharing
		// name and IP but differing in MAC and role, then two ARP-only entries at .30 and .31.
		return open(String.format(DCP, "00:1B:1B:12:34:56", "plc-b", 42, "DEVICE", "192.168.0.20"),
				String.format(DCP, "00:0E:8C:01:02:03", "io-a", 176, "CONTROLLER", "192.168.0.5"),
				String.format(DCP, "00:0E:8C:01:02:04", "io-a", 176, "DEVICE", "192.168.0.5"),
				String.format(ARP, "00:1B:1B:AB:CD:EF", "192.168.0.30"),
				String.format(ARP, "00:1B:1B:AB:CD:F0", "192.168.0.31"));
	}

	@Test
	void csvColumnsAndPdfReportOfADeviceList() throws Exception {
		VendorIDMapping.INSTANCE.init(); // as the window's properties view does at start
		final List<Device> devices = sample();
		final Device plc = devices.get(0);
		final Device arp = devices.get(3);
		assertEquals("Siemens AG", ExportField.VENDOR.export(plc));
		// Vendor 42 is 0x2A, shown with four hex digits as 0x002A.
		assertEquals("0x002A", ExportField.VENDORID.export(plc));
		assertEquals("255.255.255.0", ExportField.IPMASK.export(plc));
		assertEquals("Siemens AG", ExportField.DECODED_OUI.export(arp));
		assertEquals("", ExportField.IPMASK.export(arp));
		assertEquals("ARP", ExportField.PROTOCOL.export(arp));

		final File pdf = dir.resolve("report.pdf").toFile();
		final PDFExport export = new PDFExport();
		export.set(PDFExport.DocumentKey.LOCATION, "Plant A");
		// null is passed for the list of unanswered stations.
		assertEquals(PDFExport.ExportResult.Status.OK, export.create(pdf, devices, null).status);
		final PdfReader reader = new PdfReader(pdf.getPath());
		final StringBuilder text = new StringBuilder();
		for (int page = 1; page <= reader.getNumberOfPages(); ++page) {
			text.append(new PdfTextExtractor(reader).getTextFromPage(page));
		}
		for (String expected : new String[] {"Plant A", "plc-b", "00:1B:1B:AB:CD:EF", "Siemens AG",
				"Page " + reader.getNumberOfPages() + "/" + reader.getNumberOfPages()}) {
			assertTrue(text.toString().contains(expected), expected + " in " + text);
		}
	}

	@Test
	void aListenerMayUnsubscribeWhileNotified() {
		// This listener removes itself from inside its own notification.
		final Selections<DeviceSortingType> selections = new SelectionServiceImpl().getSelections(DeviceSortingType.class);
		final List<String> heard = new ArrayList<>();
		selections.addSelectionListener(new SelectionListener<DeviceSortingType>() {
			@Override
			public void selectionChanged(DeviceSortingType sorting) {
				selections.removeSelectionListener(this);
				heard.add("once " + sorting.name());
			}
		});
		selections.addSelectionListener(sorting -> heard.add("always " + sorting.name()));
		selections.setSelection(DeviceSortingType.BY_IP);
		selections.setSelection(DeviceSortingType.BY_NAME);
		// The first selection reaches both listeners in the order they were added; the second
		// reaches only the remaining one, so removal during notification neither skips nor breaks
		// the other listener.
		assertEquals(List.of("once BY_IP", "always BY_IP", "always BY_NAME"), heard);
	}

	private static String names(List<Device> devices) {
		// ARP entries have no station name, so they are named by IP address.
		return devices.stream().map(d -> d.getStationName() != null ? d.getStationName()
				: d.getIPParams().getAddress().toString()).collect(Collectors.joining(","));
	}

	@Test
	void sortingAndFilteringOfADeviceList() throws Exception {
		final List<Device> devices = sample();
		// Devices that lack the sort key compare equal, so they keep the order of the list.
		final String[][] orders = {{"BY_IP", "io-a,io-a,plc-b,192.168.0.30,192.168.0.31"},
				{"BY_NAME", "192.168.0.30,192.168.0.31,io-a,io-a,plc-b"},
				{"BY_FAMILY", "192.168.0.30,192.168.0.31,io-a,plc-b,io-a"},
				{"BY_VENDORID", "192.168.0.30,192.168.0.31,io-a,io-a,plc-b"},
				{"BY_VENDORDSC", "plc-b,io-a,io-a,192.168.0.30,192.168.0.31"}};
		for (String[] order : orders) {
			// Each sort starts from a fresh copy in file order; List.sort is stable, so equal
			// entries keep that order.
			final List<Device> sorted = new ArrayList<>(devices);
			sorted.sort(DeviceSortingType.valueOf(order[0]).getComparator());
			assertEquals(order[1], names(sorted), order[0]);
		}

		// Expected counts are indexed by getIndex, not by declaration order; each filter is also
		// given the whole list.
		final int[] expected = {5, 1, 2, 0, 0, 2, 2, 0, 0, 2, 3};
		for (DeviceFiltering filtering : DeviceFiltering.values()) {
			assertEquals(expected[filtering.getIndex()], devices.stream()
					.filter(d -> filtering.getFilter().doesQualify(d, devices)).count(), filtering.name());
		}
	}

	@Test
	void updateNoticeOnlyForANewerVersion() throws Exception {
		// A one-element array lets the handler read the body that the loop sets for each step.
		final String[] served = {""};
		// Port 0 lets the system choose a free port, which getAddress().getPort() reports.
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/version.txt", exchange -> {
			final byte[] body = served[0].getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		final AtomicInteger notices = new AtomicInteger();
		final UpdateManager.UpdateListener listener = version -> notices.incrementAndGet();
		UpdateManager.INSTANCE.addUpdateListener(listener);
		try {
			UpdateManager.INSTANCE.setURL("http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt");
			// Each step is the served text, the expected stored version and the expected total
			// notices. Surrounding whitespace is dropped, so "\n 1.0.1\n" gives 1.0.1. The count
			// rises only for 1.0.1 and 1.1, while 1.0 and 0.9.9 are still stored.
			for (String[] step : new String[][] {{"\n 1.0.1\n", "1.0.1", "1"}, {"1.0", "1.0", "1"}, {"0.9.9", "0.9.9", "1"},
					{"1.1", "1.1", "2"}}) {
				served[0] = step[0];
				UpdateManager.INSTANCE.asyncCheckVersion();
				// The version is stored before the listeners are told, so wait for both.
				for (int i = 0; i < 200 && !(UpdateManager.INSTANCE.hasVersion()
						&& UpdateManager.INSTANCE.getVersion().toUserPresentableString().equals(step[1])
						&& notices.get() == Integer.parseInt(step[2])); ++i) {
					// Waits at most 200 × 20 ms = 4 s for each step.
					Thread.sleep(20);
				}
				assertEquals(step[1], UpdateManager.INSTANCE.getVersion().toUserPresentableString());
				assertEquals(Integer.parseInt(step[2]), notices.get(), step[1]);
			}
		} finally {
			// Removes the listener and stops the server in finally, so the singleton and the port
			// do not outlive the test.
			UpdateManager.INSTANCE.removeUpdateListener(listener);
			server.stop(0);
		}
	}

	/** A start of the program that writes or reads the Identify All time in the stored settings. */
	public static void main(String[] args) {
		// With an argument, stores it and exits 0 if the commit succeeded or 1 if not; without
		// one, prints the stored value.
		if (args.length > 0) {
			Preferences.INSTALLATION_SCOPE.set(Preferences.P_IDENTIFY_TIMEOUT, Integer.valueOf(args[0]));
			System.exit(Preferences.INSTALLATION_SCOPE.commit() ? 0 : 1);
		}
		// print without a newline, so the output of start equals the bare number.
		System.out.print(Preferences.INSTALLATION_SCOPE.get(Preferences.P_IDENTIFY_TIMEOUT));
	}

	private String start(String... args) throws Exception {
		// Each child JVM gets this class path and java.util.prefs.userRoot set to the temporary
		// directory, so all starts within one test share the same preferences root.
		final List<String> command = new ArrayList<>(List.of(
				Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-Djava.util.prefs.userRoot=" + dir, "-cp", System.getProperty("java.class.path"),
				WindowJobsTest.class.getName()));
		command.addAll(List.of(args));
		final Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe.
		final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// A nonzero exit fails the test with the child's output as the message.
		assertEquals(0, process.waitFor(), out);
		return out;
	}

	@Test
	void preferencesKeptAfterARestart() throws Exception {
		// The first start on an empty store prints the default 5000; the second writes 4321, and
		// the third reads it back.
		assertEquals("5000", start());
		start("4321");
		assertEquals("4321", start());
	}
}
