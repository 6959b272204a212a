package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.WelcomeTab;

/**
 * Button handler showing the welcome tab.
 */
public final class ShowWelcomeHandler implements Handler {

	/**
	 * The button is enabled if the welcome tab is not shown and the contents exist.
	 */
	@Override
	public boolean canExecute( final Context context) {
		// execute calls showWelcome on the CanvasContents from the context, so the button stays
		// disabled when none is present.
		return !WelcomeTab.isShown() && context.has( CanvasContents.class );
	}

    @Override
    public void execute( final Context context ) {
        HelpSystem.INSTANCE.setText(Messages.ShowWelcomeHandler_0
            + Messages.ShowWelcomeHandler_1
        );
        context.get( CanvasContents.class ).showWelcome();
    }

}
