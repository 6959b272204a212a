/*
 * Shows splash.png in an on-top shell centred on the primary monitor, or on the whole display when
 * none is reported. It blocks the calling UI thread for the splash period, then closes the shell
 * and disposes the image. Returns at once when the image resource is missing.
 */
package eu.ixdavia.pnctrl.gui;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows the splash screen for a short period.
 */
public final class Splash {

    private static final String PATH = "splash.png";
    /**
     * Milliseconds the calling thread sleeps while the splash is visible.
     */
    private static final int SPLASH_PERIOD = 1500;

    public void show(final Display display) {
        final URL url = getClass().getResource(PATH);
        if (url == null) {
            return;
        }
        final Image image = ImageDescriptor.createFromURL(url).createImage();

        final Shell shell = new Shell(SWT.ON_TOP);
        shell.setBackgroundImage(image);
        shell.setSize(image.getBounds().width, image.getBounds().height);

        /* Center Splash on the screen */
        final Rectangle shellRect = shell.getBounds();
        final Rectangle displayRect;

        if (display.getPrimaryMonitor() != null) {
            displayRect = display.getPrimaryMonitor().getBounds();
        } else {
            displayRect = display.getBounds();
        }
        // Centres the shell by halving the spare space on each axis: a 600x400 image on a
        // 1920x1080 monitor is placed at 660, 340.
        final int posx = (displayRect.width - shellRect.width) / 2;
        final int posy = (displayRect.height - shellRect.height) / 2;
        shell.setLocation(posx, posy);
        shell.open();
        // The sleep below dispatches no events, so the splash is painted first.
        while (display.readAndDispatch()) {
        }

        try {
            Thread.sleep(SPLASH_PERIOD);
        } catch (final InterruptedException exc) {
            return;
        }

        shell.close();
        image.dispose();
    }
}
