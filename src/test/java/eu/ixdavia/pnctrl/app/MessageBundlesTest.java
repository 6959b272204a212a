/*
 * Checks that message keys used in the code have a non-empty text in their package's
 * messages.properties. For five packages it scans the source files for literal Messages.getString
 * calls. For three GUI packages it takes the public String fields of their Messages class by
 * reflection and uses each field name as the key. All gaps are collected and reported by one
 * assertion.
 */
package eu.ixdavia.pnctrl.app;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Every key that a Messages class declares or a getString call names has a text. */
class MessageBundlesTest {

	/**
	 * Only a string literal argument is matched; a key held in a variable or built at run time is
	 * not checked.
	 */
	private static final Pattern GET_STRING = Pattern.compile("Messages\\.getString\\(\"([^\"]+)\"");

	private static Properties bundle(String pkg) throws Exception {
		final Properties properties = new Properties();
		try (InputStream in = MessageBundlesTest.class.getResourceAsStream(
				"/" + pkg.replace('.', '/') + "/messages.properties")) {
			properties.load(in);
		}
		return properties;
	}

	@Test
	void everyUsedKeyHasAText() throws Exception {
		final List<String> missing = new ArrayList<>();
		for (String pkg : new String[] {"app", "arp", "dcp", "model", "sockets"}) {
			final Properties texts = bundle("eu.ixdavia.pnctrl." + pkg);
			// The path is relative to the working directory, so the test must run from the project
			// root; Files.list does not descend into subpackages.
			try (Stream<Path> files = Files.list(Path.of("src/main/java/eu/ixdavia/pnctrl", pkg))) {
				for (Path file : (Iterable<Path>) files::iterator) {
					final Matcher matcher = GET_STRING.matcher(Files.readString(file));
					while (matcher.find()) {
						// The empty default makes an absent key and an empty text both count as
						// missing.
						if (texts.getProperty(matcher.group(1), "").isEmpty()) {
							missing.add(pkg + ": " + matcher.group(1));
						}
					}
				}
			}
		}
		for (String pkg : new String[] {"gui", "gui.handlers", "gui.mapping"}) {
			final Properties texts = bundle("eu.ixdavia.pnctrl." + pkg);
			// Each public String field is treated as a key, e.g. a field NAME is looked up as NAME
			// in the bundle.
			for (Field field : Class.forName("eu.ixdavia.pnctrl." + pkg + ".Messages").getDeclaredFields()) {
				if (Modifier.isPublic(field.getModifiers()) && field.getType() == String.class
						&& texts.getProperty(field.getName(), "").isEmpty()) {
					missing.add(pkg + ": " + field.getName());
				}
			}
		}
		assertTrue(missing.isEmpty(), "no text for " + missing);
	}
}
