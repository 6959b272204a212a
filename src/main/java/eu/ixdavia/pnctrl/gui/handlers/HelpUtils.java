package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.Messages;

/**
 * Help utilities
 */
public final class HelpUtils {

    /** Enum listing all the menu items the core application is able to provide. */
    public enum MenuItem {
        /**
         * Each constant pairs a menu label with an item label; SEARCH_SET_NAME and DEVICE_SET_NAME
         * share an item label but differ in menu.
         */
        FILE_OPEN(Messages.MainMenu0, Messages.MainMenu_0),
        FILE_SAVE_AS(Messages.MainMenu0, Messages.MainMenu_1),
        FILE_SAVE_LOG(Messages.MainMenu0, Messages.MainMenu1),
        FILE_CLEAR_LOG(Messages.MainMenu0, Messages.MainMenu2),
        FILE_EXPORT_CSV(Messages.MainMenu0, Messages.mainMenu0),
        FILE_EXPORT_PDF(Messages.MainMenu0, Messages.mainMenu1),
        SEARCH_ALL(Messages.MainMenu4, Messages.MainMenu5),
        SEARCH_PROFINET(Messages.MainMenu4, Messages.MainMenu6),
        SEARCH_SET_NAME(Messages.MainMenu4, Messages.MainMenu21),
        SEARCH_SET_IP(Messages.MainMenu4, Messages.MainMenu22),
        SEARCH_SIGNAL(Messages.MainMenu4, Messages.MainMenu9),
        SEARCH_RESET(Messages.MainMenu4, Messages.MainMenu10),
        SEARCH_MISSING(Messages.MainMenu4, Messages.MainMenu_5),
        DEVICE_OPEN_IN_BROWSER(Messages.MainMenu11, Messages.MainMenu12),
        DEVICE_REFRESH(Messages.MainMenu11, Messages.MainMenu13),
        DEVICE_SET(Messages.MainMenu11, Messages.MainMenu14),
        DEVICE_SET_NAME(Messages.MainMenu11, Messages.MainMenu21),
        DEVICE_SET_IP(Messages.MainMenu11, Messages.MainMenu22),
        DEVICE_SIGNAL(Messages.MainMenu11, Messages.MainMenu15),
        DEVICE_RESET(Messages.MainMenu11, Messages.MainMenu16),
        TOOLS_SET_IFACE(Messages.MainMenu17, Messages.MainMenu18),
        TOOLS_LOAD_BATCH(Messages.MainMenu17, Messages.MainMenu19),
        TOOLS_BATCH_WIZARD(Messages.MainMenu17, Messages.MainMenu20),
        TOOLS_PREFERENCES(Messages.MainMenu17, Messages.mainMenu2),
        HELP_SHOW_WELCOME(Messages.mainMenu3, Messages.mainMenu4),
        HELP_CONTEXT_HELP(Messages.mainMenu3, Messages.mainMenu5),
        HELP_ABOUT(Messages.mainMenu3, Messages.mainMenu6);

        private final String prefix;

        /**
         * Built once per constant. Only the first '&' is removed from each label: parent "&File"
         * and node "&Open" give HelpUtils_0 + "File -> Open" plus two newlines.
         */
        private MenuItem(final String parent, final String node) {
            this.prefix = Messages.HelpUtils_0 + parent.replaceFirst("&", "") + " -> " + node.replaceFirst("&", "") + "\n\n";  //$NON-NLS-4$ //$NON-NLS-5$
        }
    }


    /**
     * Produces a context help text for the selected menu item. The text is
     * prefixed with the menu item identification for the selected menu item.
     *
     * @param item
     *            The menu item
     * @param helpText
     *            The help text
     * @return The help text for the selected menu item.
     */
    public static String contextHelpForMenuItem(final MenuItem item, final String helpText) {
        // A null helpText is appended as the text "null".
        return item.prefix + helpText;
    }
}
