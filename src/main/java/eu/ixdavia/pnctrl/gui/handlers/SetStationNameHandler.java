/*
 * Lets the user rename the selected device's station. canExecute allows this only for a selected
 * device whose protocol is not ARP. execute sets the help text, finds a controller, opens
 * SetStationNameDialog with the selection and every device on the canvas, and on OK starts a
 * background job. The job sends the dialog's address and filter through the controller and then
 * disables the result handler.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.IDCPController;
import eu.ixdavia.pnctrl.gui.SelectionService;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceProtocol;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

/**
 * Handler for setting the station name of a device.
 */
public final class SetStationNameHandler implements Handler {


    /**
     * Checks the conditions to enable the menu/button.
     */
    @Override
    public boolean canExecute( final Context context ) {
    	final Device d = context.get( SelectionService.class )
                .getSelections(Device.class).getSelection();
	    // With nothing selected there is no device to rename, so the action stays disabled.
	    if (null == d ) {
	    	return false;
	    }
	    return !DeviceProtocol.ARP.equals( d.getProtocol() );
    }

    /**
     * Opens the dialog and launches the long running job to set the station name. 
     */
    @Override
    public void execute( final Context context ) {
        HelpSystem.INSTANCE.setText(Messages.SetStationNameHandler_0
            + Messages.SetStationNameHandler_1
            + Messages.setHandler_2
            + Messages.setHandler_3
            + Messages.setHandler_4
            + Messages.setHandler_5
            + Messages.setHandler_6
            + Messages.setHandler_7
            + Messages.setHandler_8
            + Messages.setHandler_9
            + Messages.setHandler_10
            + Messages.setHandler_11
            + Messages.setHandler_12
        );
        IDCPController controller = Application.INSTANCE.getDController();
        // If the application has no controller yet, getController tries to get one by running the
        // device-selection command.
        controller = controller==null?getController(context):controller;
        if( controller == null ) {
            return;
		}
		// The dialog and the job both need a parent shell, so without one the action quietly does
		// nothing.
		if( !context.has( Shell.class ) ) {
		    return;
		}
        final Device currentlySelected = context.get( SelectionService.class )
                        .getSelections(Device.class).getSelection();
        // Without canvas contents the dialog receives a null device list, and its duplicate-name
        // check then accepts any name.
        final CanvasContents data = context.get(CanvasContents.class);
        final SetStationNameDialog dialog = new SetStationNameDialog( context.get( Shell.class ),  
                currentlySelected, (data==null? null : data.allDevices()));
        if ( Window.OK == dialog.open() ) {
        final SetResultHandler handler = new SetResultHandler( context, true );
        final LongRunningOperation job = new LongRunningOperation( context.get( Shell.class ),
                200, Messages.setHandler0 ) {

            @Override
            public void doRun() {
				// The controller is read from the application again when the job runs, not taken
				// from the local variable.
				Application.INSTANCE.getDController().set( dialog.getAddress(), dialog.getFilter() );
                handler.disable();
            }

            @Override
            public void cancel() {
            	Application.INSTANCE.getDController().cancel();
            }
        };
        job.start();
       }
    }
    
    /**
     * Returns null when "SelectDevice" cannot run in this context. Otherwise it runs that command
     * and returns whatever controller the application then holds, which may still be null.
     */
    private IDCPController getController(Context ctx) {
        final String cmdId = "SelectDevice";
        if (Commands.INSTANCE.canExecute(cmdId, ctx)) {
            Commands.INSTANCE.execute(cmdId, ctx);
            return Application.INSTANCE.getDController();
        }
        return null;
    }

}
