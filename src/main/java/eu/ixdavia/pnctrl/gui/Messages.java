/*
 * Holds the localized user-interface strings of this package as public static fields that the
 * Eclipse NLS loader fills in. Each field is bound to the key with exactly the same name, case
 * included, in the resource bundle named by BUNDLE_NAME. The static initializer loads the strings
 * when the class is first used, and reload() runs the same load again, so fields read after a
 * locale change hold the new text. Code that copied a field earlier, such as a widget text already
 * set, keeps the old string until it is set again.
 */
package eu.ixdavia.pnctrl.gui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle on the classpath; locale-specific variants are looked up
	 * from this base by NLS.
	 */
	private static final String BUNDLE_NAME = "eu.ixdavia.pnctrl.gui.messages"; //$NON-NLS-1$

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Reassigns every field from the bundle for the current locale. Menus, labels and titles built
	 * before the call keep their old text until they are rebuilt or set again.
	 */
	public static void reload() {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	/**
	 * Only the static fields are used, so no instance is ever made.
	 */
	private Messages() {
	}

	/**
	 * Field names are the bundle keys, so renaming a field also requires renaming its key in every
	 * locale file.
	 */
	public static String Canvas_0;
	public static String Canvas_1;
	public static String Canvas_10;
	public static String Canvas_11;
	public static String Canvas_12;
	public static String Canvas_13;
	public static String Canvas_14;
	public static String Canvas_15;
	public static String Canvas_16;
	public static String Canvas_17;
	public static String Canvas_18;
	public static String Canvas_19;
	public static String Canvas_2;
	public static String Canvas_3;
	public static String Canvas_4;
	public static String Canvas_5;
	public static String Canvas_7;
	public static String Canvas_8;
	public static String Canvas0;
	public static String Canvas1;
	public static String Canvas2;
	public static String Canvas3;
	public static String Canvas4;
	public static String Canvas5;
	public static String Canvas6;
	public static String Canvas7;
	/**
	 * Keys are case-sensitive, so canvas0 and Canvas0 are separate entries with separate text.
	 */
	public static String canvas0;
	public static String canvas1;
	public static String canvas2;
	public static String canvas3;
	public static String canvasTab0;
	public static String canvasTab2;
	public static String canvasTab3;
	public static String canvasTab5;
	public static String canvasTab7;
	public static String deviceFigure2;

	public static String HelpUtils_0;
	public static String IconPresentation_0;
	public static String IconPresentation_1;
	public static String IconPresentation_2;
	public static String IconPresentation_5;
	public static String IconPresentation_6;
	public static String IconPresentation_7;
	public static String iconPresentation0;
	public static String iconPresentation2;
	public static String iconPresentation21;
	public static String iconPresentation22;
	public static String iconPresentation25;
	public static String iconPresentation26;
	public static String iconPresentation27;
	public static String iconPresentation28;
	public static String iconPresentation3;
	public static String mainMenu0;
	public static String mainMenu1;
	public static String mainMenu2;
	public static String mainMenu3;
	public static String mainMenu4;
	public static String mainMenu5;
	public static String mainMenu6;
	public static String MainMenu_0;
	public static String MainMenu_1;
	public static String MainMenu_2;
	public static String MainMenu_3;
	public static String MainMenu_4;
	public static String MainMenu_5;
	public static String MainMenu_7;
	public static String MainMenu0;
	public static String MainMenu1;
	public static String MainMenu10;
	public static String MainMenu11;
	public static String MainMenu12;
	public static String MainMenu13;
	public static String MainMenu14;
	public static String MainMenu15;
	public static String MainMenu16;
	public static String MainMenu17;
	public static String MainMenu18;
	public static String MainMenu19;
	public static String MainMenu2;
	public static String MainMenu20;
	public static String MainMenu21;
	public static String MainMenu22;
	public static String MainMenu3;
	public static String MainMenu4;
	public static String MainMenu5;
	public static String MainMenu6;
	public static String MainMenu7;
	public static String MainMenu8;
	public static String MainMenu9;
	/**
	 * MainWindow_4 is the status tab label and MainWindow0 is the main shell title.
	 */
	public static String MainWindow_4;
	public static String MainWindow0;
	/**
	 * MenuElement0 is the command name given to elements built from a Handler. MenuElement1 is the
	 * error dialog title and MenuElement2 precedes the exception message in it. MenuElement3
	 * starts the log line, followed by the command name and "): ".
	 */
	public static String MenuElement0;
	public static String MenuElement1;
	public static String MenuElement2;
	public static String MenuElement3;
	/**
	 * PropertiesView_0 labels the IPv4 row, _1 the vendor row for a MAC address, _2 the station
	 * name row and _3 the search count row.
	 */
	public static String PropertiesView_0;
	public static String PropertiesView_1;
	public static String PropertiesView_2;
	public static String PropertiesView_3;
	/**
	 * propertiesView0 is the properties group title and propertiesView1 is the text shown when
	 * nothing is selected.
	 */
	public static String propertiesView0;
	public static String propertiesView1;
	public static String SelServiceImpl0;
	public static String SelServiceImpl1;
	public static String SelServiceImpl2;
	public static String SnifferTab_0;
	public static String SnifferTab_1;
	public static String SnifferTab_2;
	public static String SnifferTab_3;
	public static String SnifferTab_4;
	public static String SnifferTab_5;
	public static String SnifferTab_6;
	public static String SnifferTab_7;
	public static String SnifferTab_8;
	public static String statusView0;
	public static String statusView1;
	public static String statusView10;
	public static String statusView11;
	public static String statusView2;
	public static String statusView3;
	public static String statusView4;
	public static String statusView5;
	public static String statusView6;
	public static String statusView7;
	public static String statusView8;
	public static String statusView9;

	public static String Toolbar_0;
	public static String Toolbar_1;
	public static String Toolbar_2;
	public static String Toolbar_3;
	public static String Toolbar_4;
	public static String toolbar0;
	public static String toolbar1;
	public static String toolbar2;
	public static String toolbar3;
	public static String toolbar4;
	public static String toolbar5;
	public static String toolbar6;
	public static String toolbar7;

	public static String updateManager1;

	public static String WelcomeTab_1;
	public static String welcomeTab10;
	public static String welcomeTab11;
	public static String welcomeTab12;
	public static String welcomeTab14;
	public static String welcomeTab15;
	public static String welcomeTab16;
	public static String welcomeTab18;
	public static String welcomeTab19;
	public static String welcomeTab2;
	public static String welcomeTab20;
	public static String welcomeTab9;
}
