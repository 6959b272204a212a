/*
 * Builds a veth pair with the ip command before a test and removes it afterwards, optionally
 * moving the far end into a new network namespace. The constructor first removes leftovers of the
 * same names without checking the result. It then adds and raises both ends through check, which
 * throws on a nonzero exit, and finally polls the near end's operstate. inside prefixes a command
 * with ip netns exec for that namespace, and close repeats the unchecked deletes.
 */
package eu.ixdavia.pnctrl;

import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * A veth pair that a test makes for itself (needs root) and deletes on close. With a namespace
 * name, the far end moves into that new network namespace.
 */
public final class TestNet implements AutoCloseable {

	public final String near;
	public final String far;
	private final String namespace;

	public TestNet(String near, String far, String namespace) throws Exception {
		this.near = near;
		this.far = far;
		this.namespace = namespace;
		// An unclosed earlier run may have left the pair behind; deleting one veth end removes its
		// peer too, and a nonzero exit when nothing exists is ignored.
		run("ip", "link", "del", near);
		if (namespace != null) {
			run("ip", "netns", "del", namespace);
		}
		check("ip", "link", "add", near, "type", "veth", "peer", "name", far);
		check("ip", "link", "set", near, "up");
		if (namespace != null) {
			check("ip", "netns", "add", namespace);
			// Once moved, the far end is visible only inside the namespace, so the next step
			// raises it through inside.
			check("ip", "link", "set", far, "netns", namespace);
			inside("ip", "link", "set", far, "up");
		} else {
			check("ip", "link", "set", far, "up");
		}
		// Waits at most 100 × 20 ms = 2 s for the near end to report up, then returns even if it
		// has not.
		for (int i = 0; i < 100 && !"up".equals(
				Files.readString(Path.of("/sys/class/net", near, "operstate")).trim()); ++i) {
			Thread.sleep(20);
		}
	}

	public TestNet(String near, String far) throws Exception {
		this(near, far, null);
	}

	/** Runs a command in the namespace of the far end. */
	public void inside(String... command) throws Exception {
		// Four slots for the prefix ip netns exec <namespace>; this is only meaningful on an
		// instance built with a namespace.
		final String[] full = new String[command.length + 4];
		full[0] = "ip";
		full[1] = "netns";
		full[2] = "exec";
		full[3] = namespace;
		System.arraycopy(command, 0, full, 4, command.length);
		check(full);
	}

	public static Iface iface(String name) {
		for (Iface iface : Sockets.INSTANCE.getInterfaces()) {
			if (iface.getName().equals(name)) {
				return iface;
			}
		}
		// Thrown, for example, when the pair was not created or the name is mistyped.
		throw new IllegalStateException("no interface " + name);
	}

	public static void check(String... command) throws Exception {
		if (run(command) != 0) {
			throw new IllegalStateException("failed: " + String.join(" ", command));
		}
	}

	private static int run(String... command) throws Exception {
		// Error output is merged into the discarded output, so only the exit code reaches callers;
		// waitFor blocks until the command ends.
		return new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
	}

	@Override
	public void close() throws Exception {
		run("ip", "link", "del", near);
		if (namespace != null) {
			run("ip", "netns", "del", namespace);
		}
	}
}
