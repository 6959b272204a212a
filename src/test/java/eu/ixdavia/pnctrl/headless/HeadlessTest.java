package eu.ixdavia.pnctrl.headless;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class HeadlessTest {

	/** Runs Headless.main and returns what it printed on stdout and stderr. */
	static String run(String... args) {
		final PrintStream out = System.out;
		final PrintStream err = System.err;
		final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		final PrintStream capture = new PrintStream(buffer, true);
		System.setOut(capture);
		System.setErr(capture);
		try {
			Headless.main(args);
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buffer.toString();
	}

	@Test
	void parsesCommandAndOptions() throws Exception {
		final PrimitiveArgParser parser = new PrimitiveArgParser(
				new String[] {"identify", "--iface_name", "pn0", "--STATION_NAME", "dev-a"});
		assertEquals(HeadlessCommand.IDENTIFY, parser.getCommand());
		assertEquals("pn0", parser.getOption(Option.IFACE_NAME));
		assertEquals("dev-a", parser.getOption(Option.STATION_NAME));
		assertEquals("", parser.getOption(Option.COUNT));
		assertTrue(!parser.isSet(Option.COUNT));
		assertEquals(HeadlessCommand.INVALID, new PrimitiveArgParser(new String[0]).getCommand());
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
	void helpListsCommandsAndShowsOnePage() {
		final String all = run("help");
		assertTrue(all.contains("identify_all"), all);
		assertTrue(all.contains("test_device"), all);
		final String page = run("help", "--command", "identify_all");
		assertTrue(page.contains("--iface_name"), page);
		assertTrue(run("help", "--command", "nonsense").contains("No such command: nonsense"));
		assertTrue(run("frobnicate").startsWith("Error: No such command \"frobnicate\""));
	}
}
