/*
 * Opens an "about" window over the context's Shell after setting help text; canExecute always
 * returns true. The window shows a logo and version heading, a description ending with the build
 * date, two links that open a local license document or changelog with the desktop's default
 * application, and two footer logos that open web pages. The documents are looked up in the
 * working directory. The Polish file is preferred only when the default locale is exactly "pl";
 * otherwise the English file is preferred, with the other entry as the fallback.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.gui.res.Icons;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Handler pokazujący okno "o programie".
 *
 */
public final class AboutHandler implements Handler {
	/**
	 * Pages opened by the dialog's logos, also shown as their tooltips.
	 */
	private static final String INTEX_WWW = "http://www.vendor-one.example";
	private static final String JPE_WWW = "http://www.vendor-two.example";
	private static final String APP_WWW = "http://www.app-site.example";
	
	/**
	 * The two index constants below index both this array and CHG_LOGS, so each array must keep
	 * the Polish file at 0 and the English file at 1.
	 */
	private static final String[] LIC_DOCS = {
		"2015-02-25 Warunki licencji.pdf",
		"2015-03-17 License agreement.pdf"
	};
	private static final String[] CHG_LOGS = {
		"CHANGELOG_pl.txt",
		"CHANGELOG_en.txt"
	};
	private static final int LIC_DOC_PL_I = 0;
	private static final int LIC_DOC_EN_I = 1;
	
	/**
	 * Weekday, day, month name and four-digit year, formatted with the JVM default locale because
	 * none is given.
	 */
	private static final SimpleDateFormat FORMAT = new SimpleDateFormat("EEEE, d MMMM yyyy");

	/* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.Handler#canExecute(eu.ixdavia.pnctrl.gui.handlers.Context)
	 */
	@Override
	public boolean canExecute(Context context) {
		return true;
	}

	/* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.Handler#execute(eu.ixdavia.pnctrl.gui.handlers.Context)
	 */
	@Override
	public void execute(Context context) {
		// Pomoc
		HelpSystem.INSTANCE.setText(
				Messages.aboutHandler3 + Messages.aboutHandler4 + Messages.aboutHandler5);
		// Dialog
		new AboutDialog(context.get(Shell.class));
	}

	/**
	 * Dialog informacje o aplikacji.
	 */
	private static class AboutDialog {
		/**
		 * Konstruktor.
		 * @param parentShell powłoka rodzic
		 */
		public AboutDialog(Shell parentShell) {
			// DIALOG_TRIM gives a title bar with a close button and a fixed 450x300 size; the
			// local manager is tied to the shell, so its color, fonts and images are freed when
			// the shell is disposed.
			Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM);
			LocalResourceManager manager = new LocalResourceManager(JFaceResources.getResources(), shell);
			shell.setLayout(new GridLayout());
			shell.setSize(450, 300);
			shell.setBackground(manager.createColor(new RGB(255,255,255)));
			shell.setText(Messages.AboutHandler_0+"PROFINET SET");

			Composite composite = new Composite(shell, SWT.NONE);
			composite.setBackground(shell.getBackground());
			composite.setLayout(new GridLayout(3, false));

			Label label = new Label(composite, SWT.NONE);
			label.setImage(manager.createImage(Icons.LOGO50.getIm()));
			label.setBackground(shell.getBackground());
			label.addMouseListener(new Linker(APP_WWW));
			label.setToolTipText(APP_WWW);
			label.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));

			label = new Label(composite, SWT.WRAP);
			label.setFont(manager.createFont(FontDescriptor.createFrom("SansSerif", 12, SWT.BOLD)));
			label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			label.setBackground(shell.getBackground());
			// Heading text is the message followed by the running version in user form.
			label.setText(Messages.aboutHandler9 + Application.PCT_VERSION.toUserPresentableString());

			Text text = new Text(shell, SWT.MULTI | SWT.READ_ONLY);
			text.setBackground(shell.getBackground());
			GridData textData = new GridData(SWT.CENTER, SWT.CENTER, true, true);
			text.setLayoutData(textData);
			
			// The build date follows with no separator of its own, so any line break must come from
			// the message strings. One setText: on GTK an append before the dialog is laid out
			// leaves the text scrolled out of sight.
			text.setText("PROFINET SET"+" - "+Messages.AboutHandler_2
					+Messages.aboutHandler11+FORMAT.format(Application.PCT_VERSION.getBuildDate()));
			
			// The whole message is wrapped in one anchor, so selecting any part of it opens the
			// license document.
			Link link = new Link(shell, SWT.NONE);
			link.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false));
			link.setBackground(shell.getBackground());
			link.setText("<a>"+Messages.AboutHandler_5+"</a>");
			link.addSelectionListener(new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent evt) {showLicenseDoc();}});
			
			link = new Link(shell, SWT.NONE);
			link.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, true, false));
			link.setBackground(shell.getBackground());
			link.setText("<a>"+Messages.AboutHandler_6+"</a>");
			link.addSelectionListener(new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent evt) {showChangelog();}});

			// Footer row pushed to the bottom by the vertical grab, with the same logo layout as
			// the welcome tab.
			composite = new Composite(shell, SWT.NONE);
			composite.setBackground(shell.getBackground());
			composite.setLayout(new GridLayout(2, false));
			GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
			gdata.verticalAlignment = GridData.END;
			gdata.grabExcessVerticalSpace=true;
			composite.setLayoutData(gdata);

			label = new Label(composite, SWT.NONE);
			URL url = getClass().getResource("intexMedium.png");
			label.setImage(manager.createImage(ImageDescriptor.createFromURL(url)));
			label.setBackground(shell.getBackground());
			label.setLayoutData(new GridData(SWT.BEGINNING, GridData.END, true, true));
			label.addMouseListener(new Linker(INTEX_WWW));
			label.setToolTipText(INTEX_WWW);
			label.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));

			label = new Label(composite, SWT.NONE);
			url = getClass().getResource("jpeMedium.png");
			label.setImage(manager.createImage(ImageDescriptor.createFromURL(url)));
			label.setBackground(shell.getBackground());
			label.setLayoutData(new GridData(SWT.RIGHT, GridData.END, true, true));
			label.addMouseListener(new Linker(JPE_WWW));
			label.setToolTipText(JPE_WWW);
			label.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));

			// open returns at once with no event loop here, so the dialog is non-modal and runs on
			// the application's own loop; the AboutDialog object is not kept.
			shell.open();
		}

		/**
		 * Locale.toString is "pl" only for plain Polish; e.g. "pl_PL" picks English. If the
		 * preferred file is missing, the loop tries the other index and stops at the first file
		 * that exists; when neither exists, an error shows the directory searched.
		 */
		private void showLicenseDoc() {
			String appDir = System.getProperty("user.dir");
			String path = appDir + File.separator;
			int defi;
			if("pl".equalsIgnoreCase(Locale.getDefault().toString()))
				defi = LIC_DOC_PL_I;
			else
				defi = LIC_DOC_EN_I;
			File file = new File(path + LIC_DOCS[defi]);
			for(int i=0;!file.exists() && i<LIC_DOCS.length;++i)
				if(i!=defi)
					file = new File(path + LIC_DOCS[i]);
			if(file.exists()) {
				try {Desktop.getDesktop().open(file);}
				catch (IOException e) {}
			}else
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						Messages.AboutHandler_9,
						Messages.AboutHandler_10+path+Messages.AboutHandler_11);
		}

		/**
		 * Same lookup as the license document, using the same index constants on the changelog
		 * names; e.g. locale "en" with no English changelog opens the Polish one if present.
		 */
		private void showChangelog() {
			String appDir = System.getProperty("user.dir");
			String path = appDir + File.separator;
			int defi;
			if("pl".equalsIgnoreCase(Locale.getDefault().toString()))
				defi = LIC_DOC_PL_I;
			else
				defi = LIC_DOC_EN_I;
			File file = new File(path + CHG_LOGS[defi]);
			for(int i=0;!file.exists() && i<CHG_LOGS.length;++i)
				if(i!=defi)
					file = new File(path + CHG_LOGS[i]);
			if(file.exists()) {
				try {Desktop.getDesktop().open(file);}
				catch (IOException e) {}
			}else
				MessageDialog.openError(Display.getCurrent().getActiveShell(),
						Messages.AboutHandler_9,
						Messages.AboutHandler_9+": "+path);
		}
	}

	/**
	 * Obsługa linkowania do stron internetowych.
	 */
	private static class Linker implements MouseListener {
		/**
		 * Address opened in the system browser on mouse down; double clicks and releases do
		 * nothing.
		 */
		private final String url;
		
		/**
		 * Konstruktor.
		 * @param url adres strony
		 */
		public Linker(String url) {
			this.url = url;
		}
		
		@Override public void mouseDoubleClick(MouseEvent arg0) {}
		
		@Override public void mouseDown(MouseEvent arg0) {
			try {Desktop.getDesktop().browse(URI.create(url));}
			catch (IOException e) {}
		}
		
		@Override public void mouseUp(MouseEvent arg0) {}
	}
}
