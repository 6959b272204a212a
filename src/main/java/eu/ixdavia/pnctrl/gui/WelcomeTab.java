/*
 * Builds a closable, scrollable welcome tab in a CTabFolder on a white background. redraw rebuilds
 * the content from scratch, in order: a header, a warning panel shown only when Sockets reports no
 * interfaces, an update notice shown only when UpdateManager holds a newer version than the
 * running one, links that run named commands, and a footer of clickable logos. create must run
 * first, because it sets the area and manager fields that redraw and newVersionAvailable read.
 * While the tab exists it is registered with UpdateManager and the static shown flag is set;
 * disposing the tab item clears both.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.Version;
import eu.ixdavia.pnctrl.gui.handlers.Commands;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.HelpSystem;
import eu.ixdavia.pnctrl.gui.res.Icons;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

/**
 * Zakładka pokazująca informacje powitalne.
 *
 */
public final class WelcomeTab implements UpdateManager.UpdateListener {
	/**
	 * Pages opened in the system browser by the footer logos and the update notice link; the logo
	 * addresses also serve as tooltips.
	 */
	private static final String INTEX_WWW = "http://www.vendor-one.example";
	private static final String JPE_WWW = "http://www.vendor-two.example";
	private static final String UPDATES_WWW = "http://www.app-site.example/#register-to-download";
	
	private final Context context;
	/**
	 * Static, so it is shared by all instances: create sets it after the first build, and the
	 * dispose listener of any tab item created here clears it.
	 */
	private static boolean isShown = false;
	/**
	 * Content composite inside the scrolled composite; it is null until create runs, and redraw
	 * disposes and recreates all of its children.
	 */
	private Composite area;
	/**
	 * Colors, fonts and images for the panels are allocated through this manager, so they live as
	 * long as the manager and not as long as the widgets.
	 */
	private ResourceManager manager;
	
	/**
	 * Sprawdza czy zakładka jest wyświetlona.
	 * @return czy zakładka jest wyświetlona
	 */
	public static boolean isShown() {
		return isShown;
	}

	/**
	 * Konstruktor.
	 * @param context kontekst uruchomieniowy
	 */
	public WelcomeTab(Context context) {
		// Stores the context that the action links pass to Commands; no widgets exist until create
		// is called.
		this.context = context;
	}

	/**
	 * Metoda fabryczna.
	 * @param parent zakładka rodzic
	 * @param manager mendażer zasobów
	 */
	public void create(final CTabFolder parent, ResourceManager manager) {
		// SWT.CLOSE gives the tab a close button; closing it disposes the item, which fires the
		// dispose listeners added further down.
		CTabItem item = new CTabItem(parent, SWT.CLOSE);
		item.setText(Messages.welcomeTab2);
		setImage(item, manager);
		// With expand set in both directions, the area stretches to fill the view when it fits and
		// scrolls when the view is smaller than the minimum size set by the resize listener.
		final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		scrolled.setLayout(new FillLayout());
		item.setControl(scrolled);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);

		area = new Composite(scrolled, SWT.NONE);
		scrolled.setContent(area);
		// Recomputes the minimum size from the area's preferred size on each resize; e.g. content
		// wanting 600x800 in a 500x400 view shows both scroll bars, while a 900x900 view simply
		// stretches the area.
		scrolled.addListener(SWT.Resize, new Listener() {
			public void handleEvent(Event arg0) {
				Point p = area.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				scrolled.setMinSize(scrolled.computeSize(p.x, p.y));
			}
		});

		area.setBackground(manager.createColor(new RGB(255, 255, 255)));
		area.setLayout(new GridLayout());
		// The field must be set before redraw, because the panel builders receive it from there.
		this.manager = manager;
		redraw();
		// The tab registers as an update listener only after the first build, so a later notice
		// triggers a full rebuild through newVersionAvailable.
		isShown = true;UpdateManager.INSTANCE.addUpdateListener(this); // przy odbiorze informacji o nowej wersji
		
		// Unregistering on dispose stops UpdateManager from calling back into a tab whose area is
		// gone.
		item.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event arg0) {isShown = false;
			UpdateManager.INSTANCE.removeUpdateListener(WelcomeTab.this);}});
		
		// The folder reports selections of every tab, so the identity check makes only this tab's
		// selection clear the help text.
		final SelectionAdapter helpGiver = new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {if(parent.getSelection()==item)HelpSystem.INSTANCE.setText("");}};
		parent.addSelectionListener(helpGiver);
		// The selection listener belongs to the folder, which outlives the item, so it is removed
		// when the item goes; if the folder is already disposed, removal is skipped.
		item.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {if(!parent.isDisposed())parent.removeSelectionListener(helpGiver);}});
	}

	/**
	 * Queues a full rebuild on the display thread with asyncExec instead of using the argument;
	 * createNotifyPanel reads the version from UpdateManager again and decides whether to show the
	 * notice.
	 */
	@Override
	public void newVersionAvailable(final Version version) {
		area.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				// The tab may have been closed since the notice was queued.
				if (!area.isDisposed())
					redraw();
		}});
	}

	/**
	 * Odradzowanie interfejsu.
	 */
	private void redraw() {
		// Old children are disposed first so that repeated rebuilds do not stack duplicate panels;
		// the order of the calls below sets the top-to-bottom order in the one-column grid.
		for (Control control : area.getChildren())
			control.dispose();
		createHeader(area, manager);
		createProblemsPanel(area, manager);
		createNotifyPanel(area, manager);
		createActionsPanel(area, manager);
		createFooter(area, manager);
		// Lays out the freshly created children; without it the new panels would have no positions
		// or sizes.
		area.layout();
	}

	/**
	 * Ustawianie ikony dla zakładki.
	 * @param item zakładka
	 * @param manager aktualny menadżer zasobów
	 */
	private void setImage(CTabItem item, ResourceManager manager) {
		// The icon comes from the shared manager, so it is released with the manager, not with the
		// tab item.
		Image image = manager.createImage(Icons.APPICO16.getIm());
		item.setImage(image);
	}

	/**
	 * Tworzymy panel nagłówka.
	 * @param parent rodzic panelu
	 * @param manager aktualny menadżer zasobów
	 */
	private void createHeader(Composite parent, ResourceManager manager) {
		// Two columns: the logo on the left and a wrapping bold label that takes the remaining
		// width.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		composite.setLayout(new GridLayout(2, false));

		Label label = new Label(composite, SWT.NONE);
		label.setImage(manager.createImage(Icons.LOGO50.getIm()));
		label.setBackground(parent.getBackground());

		label = new Label(composite, SWT.WRAP);
		label.setFont(manager.createFont(FontDescriptor.createFrom("SansSerif", 12, SWT.BOLD)));
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setBackground(parent.getBackground());
	}

	/**
	 * Tworzymy panel stopki.
	 * @param parent rodzic panelu
	 * @param manager aktualny menadżer zasobów
	 */
	private void createFooter(Composite parent, ResourceManager manager) {
		// FILL_HORIZONTAL, END alignment and the grab of extra vertical space push the footer to
		// the bottom of the area when the area is taller than its content.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setBackground(parent.getBackground());
		composite.setLayout(new GridLayout(2, false));
		GridData gdata = new GridData(GridData.FILL_HORIZONTAL);
		gdata.verticalAlignment = GridData.END;
		gdata.grabExcessVerticalSpace=true;
		composite.setLayoutData(gdata);

		Label label = new Label(composite, SWT.NONE);
		// Looked up relative to this class's package; pressing the logo opens the matching page on
		// mouse down.
		URL url = getClass().getResource("intexMedium.png");
		label.setImage(manager.createImage(ImageDescriptor.createFromURL(url)));
		label.setBackground(parent.getBackground());
		label.setLayoutData(new GridData(SWT.BEGINNING, GridData.END, true, true));
		label.addMouseListener(new Linker(INTEX_WWW));
		label.setToolTipText(INTEX_WWW);
		label.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));

		label = new Label(composite, SWT.NONE);
		url = getClass().getResource("jpeMedium.png");
		label.setImage(manager.createImage(ImageDescriptor.createFromURL(url)));
		label.setBackground(parent.getBackground());
		// The second logo aligns right, so the two logos sit at opposite ends of the footer row.
		label.setLayoutData(new GridData(SWT.RIGHT, GridData.END, true, true));
		label.addMouseListener(new Linker(JPE_WWW));
		label.setToolTipText(JPE_WWW);
		label.setCursor(Display.getCurrent().getSystemCursor(SWT.CURSOR_HAND));
	}

	/**
	 * Tworzymy panel ostrzeżeń.
	 * @param parent rodzic panelu
	 * @param manager aktualny menadżer zasobów
	 */
	private void createProblemsPanel(Composite parent, ResourceManager manager) {
		// Returns without adding anything when at least one interface is reported, so the warning
		// appears only for an empty interface list.
		if(!Sockets.INSTANCE.getInterfaces().isEmpty())return;
		Composite panel = new Composite(parent, SWT.BORDER);
		panel.setBackground(manager.createColor(new RGB(235, 155, 184)));
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		panel.setLayout(new GridLayout());

		Label label = new Label(panel, SWT.WRAP);
		label.setBackground(panel.getBackground());
		label.setFont(manager.createFont(FontDescriptor.createFrom("Verdana", 11, SWT.BOLD)));
		label.setText(Messages.welcomeTab9);

		label = new Label(panel, SWT.WRAP);
		label.setBackground(panel.getBackground());
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The three message parts are joined with no separator, so any spacing must come from the
		// messages themselves.
		label.setText(Messages.welcomeTab10 + Messages.welcomeTab11 + Messages.welcomeTab12);

		panel.layout();
		parent.layout();
	}

	/**
	 * Tworzymy panel rekomendacji.
	 * @param parent rodzic panelu
	 * @param manager aktualny menadżer zasobów
	 */
	private void createActionsPanel(Composite parent, ResourceManager manager) {
		// Each of the three links runs one command through Commands, named by its string, with the
		// tab's context.
		Composite panel = new Composite(parent, SWT.NONE);
		panel.setBackground(parent.getBackground());
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		panel.setLayout(new GridLayout());

		Label label = new Label(panel, SWT.WRAP);
		label.setBackground(panel.getBackground());
		label.setFont(manager.createFont(FontDescriptor.createFrom("Verdana", 11, SWT.BOLD)));
		label.setText(Messages.welcomeTab14);

		Link link = new Link(panel, SWT.WRAP);
		link.setBackground(panel.getBackground());
		link.setText(Messages.welcomeTab15);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Commands.INSTANCE.execute("SelectDevice", context);
			}
		});

		link = new Link(panel, SWT.WRAP);
		link.setBackground(panel.getBackground());
		link.setText(Messages.welcomeTab16);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Commands.INSTANCE.execute("MultiProtocolSearch", context);
			}
		});

		link = new Link(panel, SWT.WRAP);
		link.setBackground(panel.getBackground());
		link.setText(Messages.WelcomeTab_1);
		link.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {Commands.INSTANCE.execute("OpenDevicesFile", context);}});
	}

	/**
	 * Tworzymy panel powiadomień.
	 * @param parent rodzic panelu
	 * @param manager aktualny menadżer zasobów
	 */
	private void createNotifyPanel(Composite parent, ResourceManager manager) {
		// Adds nothing unless UpdateManager has a version that compareTo ranks strictly above the
		// running one; equal versions give 0, so no panel is shown.
		Version newVersion = null;
		if (UpdateManager.INSTANCE.hasVersion() && UpdateManager.INSTANCE.getVersion().compareTo(Application.PCT_VERSION) > 0)
			newVersion = UpdateManager.INSTANCE.getVersion();
		else
			return;
		Composite panel = new Composite(parent, SWT.BORDER);
		panel.setBackground(manager.createColor(new RGB(171, 216, 255)));
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		panel.setLayout(new GridLayout());

		Label label = new Label(panel, SWT.WRAP);
		label.setBackground(panel.getBackground());
		label.setFont(manager.createFont(FontDescriptor.createFrom("Verdana", 11, SWT.BOLD)));
		label.setText(Messages.welcomeTab18);

		Link link = new Link(panel, SWT.WRAP);
		link.setBackground(panel.getBackground());
		link.setText( Messages.welcomeTab19 + newVersion.toUserPresentableString()
				   + Messages.welcomeTab20);
		// The mouse listener reacts to a press anywhere on the link, not only to a selected
		// anchor, and opens the registration page.
		link.addMouseListener(new Linker(UPDATES_WWW));
	}

	/**
	 * Linkowanie do stron internetowych.
	 */
	private static class Linker implements MouseListener {
		/**
		 * Address given to the system browser on each press.
		 */
		private final String url;
		
		/**
		 * Konstruktor.
		 * @param url stron docelowa
		 */
		public Linker(String url) {
			this.url = url;
		}
		
		@Override
		public void mouseDoubleClick(MouseEvent arg0) {
			
		}
		
		@Override
		public void mouseDown(MouseEvent arg0) {
			// URI.create rejects malformed strings with an unchecked exception, while an
			// IOException from the launch is caught and produces no message.
			try {
				Desktop.getDesktop().browse(URI.create(url));
			} catch (IOException e) {
			}
		}
		
		@Override
		public void mouseUp(MouseEvent arg0) {
			
		}
	}
}
