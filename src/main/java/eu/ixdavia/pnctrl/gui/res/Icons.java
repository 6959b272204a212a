/*
 * Lists the images the GUI uses and turns each one into a JFace ImageDescriptor when asked. Each
 * constant holds a file name that getIm resolves through Class.getResource, relative to this
 * class's package, so the image files sit beside it on the classpath.
 */
package eu.ixdavia.pnctrl.gui.res;

import org.eclipse.jface.resource.ImageDescriptor;

public enum Icons {

	CONFLICT16("conflict16.png"),
	CONFLICT24("conflict24.png"),
	CONFLICT32("conflict32.png"),
	CONTROLLER16("controller16.png"),
	CONTROLLER24("controller24.png"),
	CONTROLLER32("controller32.png"),
	DEVICE16("device16.png"),
	DEVICE24("device24.png"),
	DEVICE32("device32.png"),
	MULTIDEVICE16("multidevice16.png"),
	MULTIDEVICE24("multidevice24.png"),
	MULTIDEVICE32("multidevice32.png"),
	NOROLE16("norole16.png"),
	NOROLE24("norole24.png"),
	NOROLE32("norole32.png"),
	SUPERVISOR16("supervisor16.png"),
	SUPERVISOR24("supervisor24.png"),
	SUPERVISOR32("supervisor32.png"),
	LOGO50("profinetSetLogo50.png"),
	APPICO16("iconV2_16.png"),
	APPICO24("iconV1_24.png"),
	APPICO32("iconV1_32.png"),
	APPICO48("iconV1_48.png"),
	APPICOMULTIRES("iconV1.ico"),
	LOG16("log16.png"),
	HELP16("help16.png"),
	IP16("ip16.png"),
	IP24("ip24.png"),
	IP32("ip32.png"),
	MISSING16("missing16.png"),
	MISSING24("missing24.png"),
	MISSING32("missing32.png");

	private final String path;
	
	private Icons(final String path) {
		this.path = path;
	}
	
	public ImageDescriptor getIm() {
		// A new descriptor is built on every call; nothing is cached here.
		return ImageDescriptor.createFromURL(this.getClass().getResource(path));
	}
	
}
