/*
 * Exercises the command-line front end end to end. run() swaps System.out, System.err and
 * System.in, calls Headless.main and returns everything printed. DeviceSim and TestNet supply
 * simulated devices, with pn50 as the near end that commands use and pn51 as the far end where
 * devices answer. Each test that redirects a System stream restores it in a finally block, so a
 * failing assertion cannot leave later tests writing into a dead buffer. test_device is also
 * started as a separate JVM, so the test can drive its standard input like a user would.
 */
package eu.ixdavia.pnctrl.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ixdavia.pnctrl.DeviceSim;
import eu.ixdavia.pnctrl.TestNet;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RecentFiles;
import eu.ixdavia.pnctrl.arp.TestApp;
import eu.ixdavia.pnctrl.gui.FileNameSuggestion;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.XMLDeviceDeserializator;
import eu.ixdavia.pnctrl.sockets.CaptureHandler;
import eu.ixdavia.pnctrl.sockets.DCP;
import eu.ixdavia.pnctrl.sockets.DCPFunction;
import eu.ixdavia.pnctrl.sockets.DCPHeaderBuilder;
import eu.ixdavia.pnctrl.sockets.FrameId;
import eu.ixdavia.pnctrl.sockets.NetAction;
import eu.ixdavia.pnctrl.sockets.Packet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;
import java.util.concurrent.TimeUnit;

import org.jnetpcap.packet.JPacket;
import org.jnetpcap.protocol.lan.Ethernet;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HeadlessTest {

	/**
	 * MAC1 and MAC2 are the two devices that deviceList() writes. GHOST is in no list; only
	 * answerNotOk responds for it.
	 */
	static final String MAC1 = "00:1B:1B:00:00:01";
	static final String MAC2 = "00:1B:1B:00:00:02";
	static final String GHOST = "00:1B:1B:00:00:09";

	/**
	 * JUnit creates a fresh directory for each test, so device lists and exports never leak
	 * between tests.
	 */
	@TempDir
	Path dir;

	/** Runs Headless.main with the given standard input and returns what it printed. */
	static String run(InputStream in, String... args) {
		// The originals are kept so that the finally block can put them back even when main
		// throws.
		final PrintStream out = System.out;
		final PrintStream err = System.err;
		final InputStream stdin = System.in;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Standard output and standard error share one buffer, so messages appear in the order
		// printed; the startsWith checks on error text rely on this.
		final PrintStream capture = new PrintStream(buffer, true);
		System.setOut(capture);
		System.setErr(capture);
		System.setIn(in);
		try {
			Headless.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
			System.setIn(stdin);
		}
		// Only what was printed before main returned is in the buffer. Later output from
		// background threads goes to whatever stream was current before the call.
		return buffer.toString();
	}

	static String run(String... args) {
		// Empty input, so any prompt that reads a line sees end of stream at once.
		return run(new ByteArrayInputStream(new byte[0]), args);
	}

	/** Input that shows text only after the given time, as a user typing it later. */
	static InputStream typedLater(String text, long ms) {
		// available() reports 0 until the deadline, so code that polls available() sees no key
		// press for ms milliseconds. With typedLater("q", 1000), the q shows up after about one
		// second; read() itself is not delayed.
		final long at = System.currentTimeMillis() + ms;
		return new ByteArrayInputStream(text.getBytes()) {
			@Override
			public synchronized int available() {
				return System.currentTimeMillis() < at ? 0 : super.available();
			}
		};
	}

	/** A device-list file with two devices with static addresses, the second one in conflict. */
	Path deviceList() throws Exception {
		// The header names pn51, the end where the simulated devices sit.
		final StringBuilder xml = new StringBuilder("<profinetset version=\"1\"><header><iface>pn51</iface></header>");
		for (int i = 1; i <= 2; ++i) {
			xml.append("<device address=\"00:1B:1B:00:00:0" + i + "\" type=\"MAC\"><stationName>dev-" + i
					+ "</stationName><ipParameters conflict=\"" + (i == 2) + "\" info=\"IP_SET\"><address>192.168.0.1" + i
					+ "</address><mask>255.255.255.0</mask><gateway>192.168.0.1</gateway></ipParameters></device>");
		}
		// Files.writeString returns the path it wrote, so callers get the file location.
		return Files.writeString(dir.resolve("devices.profinetset"), xml + "</profinetset>");
	}

	/** DeviceApp with the devices of deviceList() answering on pn51 of a fresh pair until closed. */
	DeviceSim sim() throws Exception {
		// Reads back the same XML, so the simulated devices hold exactly the values the assertions
		// expect. The result must be closed, which is why callers use try-with-resources.
		return new DeviceSim("pn50", "pn51", new XMLDeviceDeserializator().deserialize(deviceList().toString()).devices);
	}

	@Test
	void parsesCommandAndOptions() throws Exception {
		// Option names match regardless of case: --iface_name and --STATION_NAME both resolve.
		final PrimitiveArgParser parser = new PrimitiveArgParser(
				new String[] {"identify", "--iface_name", "pn0", "--STATION_NAME", "dev-a"});
		assertEquals(HeadlessCommand.IDENTIFY, parser.getCommand());
		assertEquals("pn0", parser.getOption(Option.IFACE_NAME));
		assertEquals("dev-a", parser.getOption(Option.STATION_NAME));
		// An option that was not given reads as an empty string, not null; isSet is the way to
		// tell it apart.
		assertEquals("", parser.getOption(Option.COUNT));
		assertTrue(!parser.isSet(Option.COUNT));
		// No arguments gives INVALID rather than an exception.
		assertEquals(HeadlessCommand.INVALID, new PrimitiveArgParser(new String[0]).getCommand());
		// Each of these is rejected: an option with no value, a repeated option, an unknown
		// option, and a stray word after the command.
		assertThrows(CommandLineArgException.class,
				() -> new PrimitiveArgParser(new String[] {"identify", "--count"}));
		assertThrows(CommandLineArgException.class,
				() -> new PrimitiveArgParser(new String[] {"identify", "--count", "1", "--count", "2"}));
		assertThrows(CommandLineArgException.class,
				() -> new PrimitiveArgParser(new String[] {"identify", "--colour", "red"}));
		assertThrows(CommandLineArgException.class,
				() -> new PrimitiveArgParser(new String[] {"identify", "stray"}));
	}

	@Test
	void helpListsCommandsAndShowsEachPage() {
		final String all = run("help");
		for (String command : new String[] {"help", "list_ifaces", "identify_all", "identify", "signal",
				"reset", "clear_preferences", "ip_scan", "bulk_set", "test_device"}) {
			// The overview lists each command tab-indented on its own line. Each detail page
			// starts with the upper-case name followed by " - ".
			assertTrue(all.contains("\t" + command + "\n"), all);
			assertTrue(run("help", "--command", command).contains(command.toUpperCase() + " - "), command);
		}
		assertTrue(run("help", "--command", "identify_all").contains("--iface_name"));
		// An unknown name passed to help is reported inside the help output. An unknown command on
		// its own is an "Error:" line.
		assertTrue(run("help", "--command", "nonsense").contains("No such command: nonsense"));
		assertTrue(run("frobnicate").startsWith("Error: No such command \"frobnicate\""));
	}

	@Test
	void unknownInterfaceIsReported() {
		// The failure is printed with the wrapped exception's class and message, not thrown out of
		// main.
		assertTrue(run("identify_all", "--iface_name", "nosuch5").startsWith(
				"identify_all failed unexpectedly:\n\tjava.lang.RuntimeException: Network interface not available."));
	}

	@Test
	void identifyAllWritesDeviceListCsvAndPdf() throws Exception {
		final Path list = dir.resolve("found.profinetset");
		final Path csv = dir.resolve("found.csv");
		final Path pdf = dir.resolve("found.pdf");
		try (DeviceSim sim = sim()) {
			// The first run writes the device list, the CSV and the PDF into the temp dir; they
			// are checked after the simulator closes.
			run("identify_all", "--iface_name", "pn50", "--delay", "1000", "--output", list.toString(),
					"--csv_export", csv.toString(), "--pdf_report", pdf.toString());
			// An empty --csv_export prints the CSV to the console instead of a file, so the line
			// can be checked in the output.
			final String out = run("identify_all", "--iface_name", "pn50", "--delay", "1000", "--csv_export", "");
			assertTrue(out.contains("DCP," + MAC1 + ",dev-1,,Static,No,192.168.0.11,255.255.255.0,192.168.0.1"), out);
			// Empty names fall back to suggested ones; files of those names are kept.
			while (LocalTime.now().getSecond() > 50) {
				Thread.sleep(1000);
			}
			final Path[] taken = {Path.of(FileNameSuggestion.DEVICE_LIST.suggest()), Path.of(FileNameSuggestion.REPORT.suggest())};
			try {
				for (Path file : taken) {
					// Files already exist under the suggested names, so the run must not overwrite
					// them.
					Files.writeString(file, "kept");
				}
				// Splitting on the message and subtracting one counts how often it occurs: once
				// for --output and once for --pdf_report gives 2.
				assertEquals(2, run("identify_all", "--iface_name", "pn50", "--delay", "1000", "--output", "",
						"--pdf_report", "").split("No file name specified.").length - 1);
				for (Path file : taken) {
					assertEquals("kept", Files.readString(file));
				}
			} finally {
				// The suggested files are removed even when an assertion fails.
				for (Path file : taken) {
					Files.deleteIfExists(file);
				}
			}
		}
		assertEquals(2, new XMLDeviceDeserializator().deserialize(list.toString()).devices.size());
		assertTrue(Files.readString(list).contains("<stationName>dev-2</stationName>"));
		assertTrue(Files.readString(csv).contains("DCP," + MAC2 + ",dev-2,"));
		// A PDF file begins with the four bytes "%PDF".
		assertTrue(new String(Files.readAllBytes(pdf), 0, 4).equals("%PDF"));
	}

	@Test
	void identifyStopsAtTheFirstAnswerOrOnQuit() throws Exception {
		try (DeviceSim sim = sim()) {
			// The count is 3 with a 300 ms period, but dev-2 answers. Exactly one "Identify(" line
			// proves the search stopped after the first answer.
			final String found = run("identify", "--iface_name", "pn50", "--station_name", "dev-2",
					"--count", "3", "--period", "300");
			assertEquals(1, found.split("Identify\\(").length - 1, found);
			assertTrue(found.contains("Response received: " + MAC2 + " dev-2"), found);
			// The search thread prints its last line after main returns, so the capture stays a little longer.
			final PrintStream out = System.out;
			final ByteArrayOutputStream absent = new ByteArrayOutputStream();
			// run() restores whichever stream was current when it began. So the search thread's
			// late output lands in absent, not on the console.
			System.setOut(new PrintStream(absent, true));
			final long start = System.nanoTime();
			try {
				// A count of 0 keeps searching for dev-9, which no device has, until q becomes
				// readable after one second.
				run(typedLater("q", 1000), "identify", "--iface_name", "pn50", "--station_name", "dev-9",
						"--count", "0", "--period", "200");
				// The command must return within three seconds of the q.
				assertTrue(System.nanoTime() - start < TimeUnit.SECONDS.toNanos(3));
				// Gives the search thread time to print its final line into absent before the
				// stream is switched back.
				Thread.sleep(500);
			} finally {
				System.setOut(out);
			}
			assertTrue(absent.toString().endsWith("No reponse received.\n"), absent.toString());
		}
	}

	@Test
	void signalAndResetPrintTheDeviceAnswer() throws Exception {
		try (DeviceSim sim = sim()) {
			// The simulated devices refuse both requests. The command prints the device's answer
			// after " > ".
			assertTrue(run("signal", "--iface_name", "pn50", "--target", MAC1, "--delay", "300")
					.contains(" > Signal: Failed: option not supported"));
			assertTrue(run("reset", "--iface_name", "pn50", "--target", MAC2, "--delay", "300")
					.contains(" > ResetToFactoryDefaults: Failed: option not supported"));
		}
	}

	@Test
	void bulkSetChangesDevicesAndReportsTheOneThatFails() throws Exception {
		// The batch sets a name and IP for MAC1, a name for MAC2, a name for GHOST, a name for a
		// MAC with a 102 byte, and an IP with a 300 byte for MAC2.
		final Path batch = Files.writeString(dir.resolve("batch.xml"), "<tns:request xmlns:tns=\"x\">"
				+ "<tns:set target=\"" + MAC1 + "\"><tns:stationName>new-1</tns:stationName><tns:IP><tns:address>"
				+ "10.0.0.21</tns:address><tns:mask>255.0.0.0</tns:mask><tns:gateway>10.0.0.1</tns:gateway></tns:IP></tns:set>"
				+ "<tns:set target=\"" + MAC2 + "\"><tns:stationName>new-2</tns:stationName></tns:set>"
				+ "<tns:set target=\"" + GHOST + "\"><tns:stationName>ghost</tns:stationName></tns:set>"
				// Out-of-range values are refused, not wrapped onto MAC2 and 192.168.0.44.
				+ "<tns:set target=\"00:1B:1B:00:00:102\"><tns:stationName>typo</tns:stationName></tns:set>"
				+ "<tns:set target=\"" + MAC2 + "\"><tns:IP><tns:address>192.168.0.300</tns:address><tns:mask>255.255.255.0"
				+ "</tns:mask><tns:gateway>192.168.0.1</tns:gateway></tns:IP></tns:set></tns:request>");
		try (DeviceSim sim = sim()) {
			// The ghost answers with a negative response ("not ok" service type).
			final NetAction ghost = new NetAction(TestNet.iface("pn51"));
			ghost.start(100, FrameId.ETHTYPE);
			final Thread nak = new Thread(() -> answerNotOk(ghost));
			nak.start();
			final String out = run("bulk_set", "--iface_name", "pn50", "--input", batch.toString(), "--delay", "300");
			// The join waits out the two-second capture window of answerNotOk before the handle is
			// closed.
			nak.join();
			ghost.close();
			// Only the first three entries appear, numbered 1 to 3. GHOST is reported as "No
			// response".
			assertTrue(out.contains("1. " + MAC1 + " \n\tSUCCESS: Station name\n\tSUCCESS: IP parameters\n"
					+ "2. " + MAC2 + " \n\tSUCCESS: Station name\n3. " + GHOST + " \n\tNo response\n"), out);
			final String after = run("identify_all", "--iface_name", "pn50", "--delay", "1000", "--csv_export", "");
			assertTrue(after.contains(MAC1 + ",new-1,,Static,No,10.0.0.21,255.0.0.0,10.0.0.1"), after);
			assertTrue(after.contains(MAC2 + ",new-2,,Static,Yes,192.168.0.12"), after);
		}
	}

	/** Answers set requests to GHOST with a negative response, for two seconds. */
	private static void answerNotOk(NetAction action) {
		// jNetPcap binds a header object to the packet on hasHeader. test() binds dcp and eth, and
		// accept() then reads the fields of that same packet.
		final DCP dcp = new DCP();
		final Ethernet eth = new Ethernet();
		// Runs for 2000 ms with a count of 0, so every matching set request during that time gets
		// an answer.
		action.capture(0, new CaptureHandler() {
			@Override
			public boolean test(JPacket packet) {
				// Only set requests whose Ethernet destination is GHOST are answered; other
				// traffic is left to DeviceSim.
				return packet.hasHeader(dcp) && packet.hasHeader(eth)
						&& dcp.serviceId() == DCPFunction.SET_REQ.getServiceID()
						&& GHOST.equals(Address.toString(eth.destination()));
			}

			@Override
			public void accept(JPacket packet) {
				// The reply reuses the request's XID so it can be matched to the request. It swaps
				// source and destination and carries no blocks (DCP length 0).
				action.send(new Packet.PacketBuilder().init(new DCPHeaderBuilder().setService(DCPFunction.SET_RES)
						.setServiceType(DCPHeaderBuilder.ServiceType.RESPONSE_NOT_OK).setXid(dcp.xId())
						.setDCPLength(0).setDestination(eth.source()).setSource(eth.destination()).getHeader(), 0)
						.getPacket().toBytes());
			}
		}, 2000, null);
	}

	@Test
	void ipScanFindsTheHostInTheNamespace() throws Exception {
		// The third name is a namespace that TestNet creates; inside() runs commands in it, where
		// pn51 lives.
		try (TestNet net = new TestNet("pn50", "pn51", "pnhost5")) {
			net.inside("ip", "link", "set", "pn51", "address", "00:1b:1b:12:34:56");
			net.inside("ip", "addr", "add", "192.168.50.10/24", "dev", "pn51");
			TestNet.check("ip", "addr", "add", "192.168.50.1/32", "dev", "pn50");
			// The start is above the end (.11 down to .9), yet the scan still covers .10, the only
			// host that answers.
			final String out = run("ip_scan", "--iface_name", "pn50", "--ip_range_start", "192.168.50.11",
					"--ip_range_end", "192.168.50.9", "--delay", "500");
			assertTrue(out.contains("192.168.50.10   00:1B:1B:12:34:56 Siemens AG\n"), out);
			assertFalse(out.contains("192.168.50.9 ") || out.contains("192.168.50.11 "), out);
			// An octet of 265 is rejected before any scan.
			assertTrue(run("ip_scan", "--iface_name", "pn50", "--ip_range_start", "192.168.50.265",
					"--ip_range_end", "192.168.50.11", "--delay", "500").contains("Invalid address format."));
			// With pn50 down, the scan reports "Operation failed: " instead of an empty result.
			TestNet.check("ip", "link", "set", "pn50", "down");
			assertTrue(run("ip_scan", "--iface_name", "pn50", "--ip_range_start", "192.168.50.9",
					"--ip_range_end", "192.168.50.11", "--delay", "500").contains("Operation failed: "));
		}
	}

	@Test
	void clearPreferencesAsksFirstAndListIfacesShowsTheSavedName() throws Exception {
		try (TestNet net = new TestNet("pn50", "pn51")) {
			// Stores a recent file and an interface name so that the clearing can be seen to
			// happen.
			new RecentFiles().push(dir.resolve("a.profinetset").toString());
			Preferences.INSTALLATION_SCOPE.set(Preferences.P_IFACE_NAME, "pn50");
			// Answering N keeps both the recent files and the saved interface name.
			run(new ByteArrayInputStream("N\n".getBytes()), "clear_preferences");
			final String kept = run("list_ifaces");
			assertTrue(kept.contains(". Name: pn50\n") && kept.endsWith("interface name: pn50\n"), kept);
			assertFalse(new RecentFiles().isEmpty());
			// A blank line is sent before Y, and the run still reaches "Cleaning...".
			assertTrue(run(new ByteArrayInputStream("\nY\n".getBytes()), "clear_preferences").contains("Cleaning..."));
			assertTrue(run("list_ifaces").endsWith("interface name: \n"));
			assertTrue(new RecentFiles().isEmpty());
		}
	}

	@Test
	void testDeviceAnswersFromFileAndOptionsUntilQuit() throws Exception {
		// An array, so the finally block can destroy whichever processes did start.
		final Process[] devices = new Process[2];
		try (TestNet net = new TestNet("pn50", "pn51")) {
			// One device reads its data from a list file; the other gets its data from options.
			devices[0] = testDevice("--input", deviceList().toString());
			devices[1] = testDevice("--mac", "00:1b:1b:aa:00:07", "--station_name", "dev-opt", "--ip_address", "10.1.2.3");
			final String out = run("identify_all", "--iface_name", "pn50", "--delay", "1000", "--csv_export", "");
			assertTrue(out.contains("DCP," + MAC1 + ",dev-1,") && out.contains("DCP," + MAC2 + ",dev-2,"), out);
			// Only an IP address was given, so the mask and gateway come out as 0.0.0.0.
			assertTrue(out.contains("DCP,00:1B:1B:AA:00:07,dev-opt,,Static,No,10.1.2.3,0.0.0.0,0.0.0.0"), out);
			for (Process device : devices) {
				// q on standard input ends each process, which must exit within five seconds.
				device.getOutputStream().write('q');
				device.getOutputStream().flush();
				assertTrue(device.waitFor(5, TimeUnit.SECONDS));
			}
			// A MAC with non-hex characters is rejected. With nothing else given, test_device then
			// reports that it has no device data.
			assertTrue(run("test_device", "--iface_name", "pn50", "--mac", "00:1B:XX:00:00:01")
					.endsWith("Invalid value of mac parameter\nNo information about the device was provided.\n"));
		} finally {
			for (Process device : devices) {
				if (device != null) {
					device.destroy();
				}
			}
		}
	}

	/** Starts test_device on pn51 as a user would and returns once it listens. */
	private static Process testDevice(String... options) throws Exception {
		// Seven fixed words come first: the java executable, -cp, the class path, the main class,
		// test_device, --iface_name and pn51. The options follow them.
		final String[] command = new String[7 + options.length];
		System.arraycopy(new String[] {Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), Headless.class.getName(), "test_device", "--iface_name", "pn51"},
				0, command, 0, 7);
		System.arraycopy(options, 0, command, 7, options.length);
		// Merging standard error into standard output lets one reader watch for the ready line.
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader lines = new BufferedReader(new InputStreamReader(process.getInputStream()));
		// Reads until a line starting with "iface description". If the process exits first,
		// readLine returns null and the loop ends.
		for (String line = lines.readLine(); line != null && !line.startsWith("iface description"); ) {
			line = lines.readLine();
		}
		// Extra time for the device to start answering after that line.
		Thread.sleep(500);
		return process;
	}

	@Test
	void arpTestAppScansTheTestAddresses() throws Exception {
		final InputStream stdin = System.in;
		final PrintStream out = System.out;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// "1\n" is the single input line TestApp reads.
		System.setIn(new ByteArrayInputStream("1\n".getBytes()));
		System.setOut(new PrintStream(buffer, true));
		try {
			TestApp.main(new String[0]);
		} finally {
			System.setIn(stdin);
			System.setOut(out);
		}
		assertTrue(buffer.toString().contains("192.168.0.36 -> 02:00:C0:A8:00:24"), buffer.toString());
	}
}
