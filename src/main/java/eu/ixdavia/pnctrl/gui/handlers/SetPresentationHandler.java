/*
 * Always-enabled handler that shows its help text and makes the context's DevicePresentation the
 * current selection in the SelectionService.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.SelectionService;

public final class SetPresentationHandler implements Handler {

	/* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.Handler#canExecute(eu.ixdavia.pnctrl.gui.handlers.Context)
	 */
	@Override
	public boolean canExecute(Context context) {
		// Always enabled; a missing presentation is handled inside execute.
		return true;
	}

	/* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.Handler#execute(eu.ixdavia.pnctrl.gui.handlers.Context)
	 */
	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE.setText(	Messages.spresHandler0 +
									Messages.spresHandler1 +
									Messages.spresHandler2 +
									Messages.spresHandler3 +
									Messages.spresHandler4 +
									Messages.spresHandler5);
		
		DevicePresentation presentation = context.get(DevicePresentation.class);
		SelectionService selectionService = context.get(SelectionService.class);
		// Either object may be absent from the context; then only the help text changes.
		if ( presentation != null && selectionService != null ) {
			selectionService.getSelections(DevicePresentation.class).setSelection(presentation);
		}
	}

}
