/*
 * Shows the sniffer's help text, then looks up the tab area in the context and makes sure a
 * sniffer tab is in it, brings that tab to the front and starts sniffing.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.gui.ITabArea;
import eu.ixdavia.pnctrl.gui.SnifferTab;

/**
 * Handler opening Sniffer tab or bringing it to top.
 */
public class DCPSniffHandler implements Handler {

	/**
	 * Built once when the class loads by joining the message parts; each execution passes the same
	 * text to the help system.
	 */
	public static final String HELP_TEXT = HelpUtils.contextHelpForMenuItem(HelpUtils.MenuItem.SEARCH_MISSING,
	        Messages.DCPSniffHandler_1
	                + Messages.DCPSniffHandler_2
	                + Messages.DCPSniffHandler_3
	                + Messages.DCPSniffHandler_4
	                + Messages.DCPSniffHandler_5
	                + Messages.DCPSniffHandler_6
	                + Messages.DCPSniffHandler_7
	                + Messages.DCPSniffHandler_8
	                + Messages.DCPSniffHandler_9
	                + Messages.DCPSniffHandler_10
	                + Messages.DCPSniffHandler_11
	                + Messages.DCPSniffHandler_12
	                + Messages.DCPSniffHandler_13);

	@Override
	public boolean canExecute(Context context) {
		return true;
	}

	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE.setText(HELP_TEXT);
		ITabArea tabs = context.get(ITabArea.class);
		// Without a tab area the command only logs the problem and opens no tab.
		if (null == tabs) {
			Application.getLogger(getClass().getPackage()
			        .getName()).severe("ITabArea instance is missing");
		} else {
			SnifferTab sniffer = tabs.getTab(SnifferTab.class);
			if (null == sniffer) {
				sniffer = new SnifferTab(context);
				tabs.addTab(sniffer);
			} else {
				// An existing sniffer tab is reused, and it is added back only when it is not
				// currently shown.
				if (!sniffer.isShown()) {
					tabs.addTab(sniffer);
				}
			}
			// Runs on every execution, including when the tab was already open and shown.
			sniffer.onTop();
			sniffer.startSniffing();
		}
	}
}
