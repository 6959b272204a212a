/*
 * Always-enabled handler that shows help text for sorting and selects the context's
 * DeviceSortingType in the SelectionService, so that sorting type becomes the current selection
 * for its class.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.gui.SelectionService;

public final class SetSortingHandler implements Handler {

	/* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.Handler#canExecute(eu.ixdavia.pnctrl.gui.handlers.Context)
	 */
	@Override
	public boolean canExecute(Context context) {
		// Always enabled; missing context entries are tolerated in execute.
		return true;
	}

	/* (non-Javadoc)
	 * @see eu.ixdavia.pnctrl.gui.handlers.Handler#execute(eu.ixdavia.pnctrl.gui.handlers.Context)
	 */
	@Override
	public void execute(Context context) {
		HelpSystem.INSTANCE.setText(  Messages.SetSortingHandler_0 +
									Messages.SetSortingHandler_1 +
									Messages.SetSortingHandler_2 +
									Messages.SetSortingHandler_3 +
									Messages.SetSortingHandler_4  +
									Messages.SetSortingHandler_5 +
									Messages.SetSortingHandler_6 +
									Messages.SetSortingHandler_7 +
									Messages.SetSortingHandler_8 +
									Messages.SetSortingHandler_9  +
									Messages.SetSortingHandler_10);
	    
		DeviceSortingType type = context.get(DeviceSortingType.class);
		SelectionService selectionService = context.get(SelectionService.class);
		// Without a sorting type or selection service in the context, execute only updates the
		// help text.
		if ( type != null && selectionService != null ) {
			selectionService.getSelections(DeviceSortingType.class).setSelection(type);
		}
	}

}
