package eu.ixdavia.pnctrl.gui.handlers;

/**
 * Command handler bringing the help tab to the top when it is not shown.
 */
public final class HelpContentsHandler implements Handler {

    @Override
    public boolean canExecute(final Context context) {
        // Enabled only while a help tab exists and is not the selected tab.
        return !HelpTab.isShown();
    }

    @Override
    public void execute(final Context context) {
        HelpTab.bringToTop();
    }
}
