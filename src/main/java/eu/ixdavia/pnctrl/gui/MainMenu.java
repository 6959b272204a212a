/*
 * Builds the menu bar's cascades from command names or handlers wrapped in MenuElement, attaching
 * each drop-down to its cascade item once it is filled. Seven File entries (all but Exit) are
 * recorded so that refresh() can ask them to update. The recent-files submenu is rebuilt each time
 * it opens, from the RecentFiles object held in the context. refresh has nothing to update until
 * create has run.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.RecentFiles;
import eu.ixdavia.pnctrl.gui.MenuElement.KeyShortcut;
import eu.ixdavia.pnctrl.gui.handlers.ClearRecentFileListHandler;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.OpenRecentFileHandler;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MainMenu {
  private final Menu parent;
  private final Context context;
  /**
   * Filled only by create: the File entries from OpenDevicesFile through PDFExport, seven in all.
   */
  private final List<MenuElement> refreshable = new ArrayList<MenuElement>();

  public MainMenu(final Menu parent, final Context context) {
    this.parent = parent;
    this.context = context;
  }

  public void create() {
    MenuItem item = null;
    Menu menu = null;
    MenuElement element = null;

    //File
    item = new MenuItem(parent, SWT.CASCADE);
    item.setText(eu.ixdavia.pnctrl.gui.Messages.MainMenu0);

    // Top-level drop-downs are created on the shell and linked by item.setMenu at the end of each
    // block; the recent-files submenu is created under the File menu instead.
    menu = new Menu(parent.getShell(), SWT.DROP_DOWN);

    //Open devices file
    element = new MenuElement("OpenDevicesFile", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu_0);
    refreshable.add(element);

    //Save devices file
    element = new MenuElement("SaveDevicesFileAs", context); //$NON-NLS-1$
    element.setKeyShortcut(KeyShortcut.ctrlPlusLetter('S'));
    element.create(menu, Messages.MainMenu_1);
    refreshable.add(element);

    //Recent files
    MenuItem recentFiles = new MenuItem(menu, SWT.CASCADE);
    recentFiles.setText(Messages.MainMenu_2);
    final Menu recentFilesSubmenu = new Menu(menu);
    recentFiles.setMenu(recentFilesSubmenu);
    // The submenu has no items until first shown, because its listener fills it on every show.
    recentFilesSubmenu.addMenuListener(new RecentFilesMenuListener(context));

    //Refresh
    element = new MenuElement("Refresh", context); //$NON-NLS-1$
    element.setKeyShortcut(new KeyShortcut("F5", SWT.F5)); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu_7);
    refreshable.add(element);

    new MenuItem(menu, SWT.SEPARATOR);

    //Save log as
    element = new MenuElement("SaveLogAs", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu1);
    refreshable.add(element);

    //Clear log
    element = new MenuElement("ClearLog", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu2);
    refreshable.add(element);

    new MenuItem(menu, SWT.SEPARATOR);

    //Export CSV
    element = new MenuElement("CSVExport", context); //$NON-NLS-1$
    element.create(menu, Messages.mainMenu0);
    refreshable.add(element);

    //Export PDF
    element = new MenuElement("PDFExport", context); //$NON-NLS-1$
    element.setKeyShortcut(KeyShortcut.ctrlPlusLetter('R'));
    element.create(menu, Messages.mainMenu1);
    refreshable.add(element);

    new MenuItem(menu, SWT.SEPARATOR);

    //Exit
    element = new MenuElement("Exit", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu3);

    item.setMenu(menu);

    //Discovery
    item = new MenuItem(parent, SWT.CASCADE);
    item.setText(Messages.MainMenu4);

    menu = new Menu(parent.getShell(), SWT.DROP_DOWN);

    //MultiProtocolSearch
    element = new MenuElement("MultiProtocolSearch", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu5);

    //IdentifyFiltered
    element = new MenuElement("IdentifyFiltered", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu6);

    //DCPIdentifySniff
    element = new MenuElement("DCPIdentifySniff", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu_5);

    //Custom Set Station Name
    element = new MenuElement("CustomSetName", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu21);

    //Custom Set Station IP
    element = new MenuElement("CustomSetIP", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu22);

    //CustomGet
    element = new MenuElement("CustomGet", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu7);

    //CustomSet
    element = new MenuElement("CustomSet", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu8);

    //CustomSignal
    element = new MenuElement("CustomSignal", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu9);

    //CustomReset
    element = new MenuElement("CustomReset", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu10);

    item.setMenu(menu);

    //Devices
    item = new MenuItem(parent, SWT.CASCADE);
    item.setText(Messages.MainMenu11);

    menu = new Menu(parent.getShell(), SWT.DROP_DOWN);

    //Open in browser
    element = new MenuElement("openInBrowser", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu12);

    //Get
    element = new MenuElement("Get", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu13);

    //Set
    element = new MenuElement("Set", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu14);

    //Set Station Name
    element = new MenuElement("SetStationName", context); //$NON-NLS-1$
    // Reuses the MainMenu21 and MainMenu22 labels already used by the Discovery menu's custom
    // set-name and set-IP entries.
    element.create(menu, Messages.MainMenu21);

    //Set IP
    element = new MenuElement("SetIP", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu22);

    //Signal
    element = new MenuElement("Signal", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu15);

    //Factory defaults
    element = new MenuElement("ResetToFactoryDefaults", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu16);

    item.setMenu(menu);

    //Actions
    item = new MenuItem(parent, SWT.CASCADE);
    item.setText(Messages.MainMenu17);

    menu = new Menu(parent.getShell(), SWT.DROP_DOWN);

    //Select
    element = new MenuElement("SelectDevice", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu18);

    //Load batch
    element = new MenuElement("loadBatch", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu19);

    //Batch Wizard
    element = new MenuElement("BatchWizard", context); //$NON-NLS-1$
    element.create(menu, Messages.MainMenu20);

    //Preferences
    element = new MenuElement(eu.ixdavia.pnctrl.gui.handlers.Commands.INSTANCE.getHandler("Preferences"), context); //$NON-NLS-1$
    element.create(menu, Messages.mainMenu2);

    item.setMenu(menu);

    //Help
    item = new MenuItem(parent, SWT.CASCADE);
    item.setText(Messages.mainMenu3);

    menu = new Menu(parent.getShell(), SWT.DROP_DOWN);

    //Show welcome
    element = new MenuElement(eu.ixdavia.pnctrl.gui.handlers.Commands.INSTANCE.getHandler("ShowWelcome"), context); //$NON-NLS-1$
    element.create(menu, Messages.mainMenu4);

    //Help
    element = new MenuElement(eu.ixdavia.pnctrl.gui.handlers.Commands.INSTANCE.getHandler("Help"), context); //$NON-NLS-1$
    element.create(menu, Messages.mainMenu5);

    //About
    element = new MenuElement(eu.ixdavia.pnctrl.gui.handlers.Commands.INSTANCE.getHandler("About"), context); //$NON-NLS-1$
    element.create(menu, Messages.mainMenu6);

    item.setMenu(menu);
  }

  /**
   * Only the recorded File entries are refreshed; entries in the other menus are left as they are.
   */
  public void refresh() {
    for (MenuElement e : refreshable) {
      e.refresh();
    }
  }

  private static class RecentFilesMenuListener implements MenuListener {
    private final Context context;

    public RecentFilesMenuListener(final Context context) {
      this.context = context;
    }

    @Override
    public void menuHidden(final MenuEvent e) {
    }

    @Override
    public void menuShown(final MenuEvent e) {
      // The listener is only registered on the recent-files submenu, so the event widget is that
      // menu.
      final Menu menu = (Menu) e.widget;
      final RecentFiles recentFiles = context.get(RecentFiles.class);
      // With no RecentFiles or an empty list, old items are removed and a single disabled
      // placeholder is shown before returning early.
      if (null == recentFiles || recentFiles.isEmpty()) {
        for (MenuItem i : menu.getItems()) {
          i.dispose();
        }
        final MenuItem item = new MenuItem(menu, SWT.PUSH);
        item.setText(Messages.MainMenu_3);
        item.setEnabled(false);
        return;
      }

      //dispose all menu items
      for (MenuItem i : menu.getItems()) {
        i.dispose();
      }

      // One entry per recent file, labelled with its name and opening its full path through its
      // own handler, in the order getFiles returns.
      for (RecentFiles.RecentFile file : recentFiles.getFiles()) {
        MenuElement element = new MenuElement(new OpenRecentFileHandler(file.fullPath), context);
        element.create(menu, file.name);
      }

      // The separator and the clear entry are added only when the list is non-empty.
      new MenuItem(menu, SWT.SEPARATOR);

      //Clear
      MenuElement element = new MenuElement(new ClearRecentFileListHandler(), context);
      element.create(menu, Messages.MainMenu_4);
    }
  }
}
