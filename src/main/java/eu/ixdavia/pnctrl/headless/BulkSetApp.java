/*
 * Runs a batch of set requests read from a file on one network interface and prints the outcome of
 * each. launch checks the input option, picks the interface and response timeout, subscribes this
 * object to SET_RESULTS and then sends each request in file order through DController. trigger
 * stores each incoming result in the slot given by resultIdx. printResults walks the requests
 * again in the same order, so the i-th request is paired with the i-th slot.
 */
package eu.ixdavia.pnctrl.headless;

import eu.ixdavia.pnctrl.app.Application;
import eu.ixdavia.pnctrl.app.DController;
import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RequestParserImpl;
import eu.ixdavia.pnctrl.model.BatchRequest;
import eu.ixdavia.pnctrl.model.Response;
import eu.ixdavia.pnctrl.model.SetResult;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.util.Vector;

public final class BulkSetApp implements CommandLineApp,Application.EventHandler<SetResult> {

	private int                     resultIdx = 0; //Index of the request currently being processed
	private Vector<SetResult>       results;
	
	
	@Override
	public void launch(AppOptions options) {
		
		//Read input
		String in_fname = options.getOption(Option.INPUT);
		if (in_fname.isEmpty()) {
			System.err.println("Missing --input parameter.");
			return;
		}
		
		//Get interface
		Iface iface = CommandLineHelper.getIface(options);
		
		//Default timeout to the one saved in app preferences
		int respWaitTime = CommandLineHelper.getOptionValue(
				options, Option.DELAY, 100, 60000, 
				Preferences.INSTALLATION_SCOPE.get(Preferences.P_TIMEOUT_MS), false
		);
		// The chosen timeout is written to the instance scope, not to the installation scope it
		// was read from.
		Preferences.INSTANCE_SCOPE.set(Preferences.P_TIMEOUT_MS, respWaitTime);
		

		Application.INSTANCE.subscribe(Application.Event.SET_RESULTS, this);
		Application.INSTANCE.subscribe(Application.Event.STATUS, new CommandLineStatusHandler());

		final BatchRequest request = new BatchRequest(new RequestParserImpl());
		request.load(in_fname);
		if (0==request.getRequestCount()) {
			System.err.println("No valid requests were read.");
			return;
		}
		
		//Prepare array for results
		results = new Vector<SetResult>(request.getRequestCount());
		// setSize pads the vector with nulls, so a request whose result never arrives keeps a null
		// slot and prints "No response".
		results.setSize(request.getRequestCount());
		
		final DController dcp = new DController(iface);
		//Process each request.
		for (BatchRequest.Request req : request) {
			dcp.set( req.getTarget(), req.getRequest() );
			// resultIdx advances only after set returns, so a result delivered during that call
			// fills this request's slot.
			resultIdx++;
		}
	
		printResults(request);
	}

	@Override
	public void trigger(SetResult eventData) {
		results.set(resultIdx, eventData);
	}
	
	private void printResults(BatchRequest request) {
		
		int i = 0;
		System.out.println();
		for (BatchRequest.Request req : request) {
			final SetResult result = results.elementAt(i);
			i++;
			System.out.printf("%d. %s \n", i, req.getTarget());
			
			if (null == result) {
				System.out.println("\tNo response");
				continue;
			}
			boolean hasResponses = false;
			for (Response response : result.getResultDetails()) {
				hasResponses = true;
				if (   Response.Status.SUCCESS == response.getStatus()   ) {
					System.out.println("\tSUCCESS: "+response.getProperty());
				}
				else {
					System.out.println("\tFAILURE: "+response.getProperty()+" "+response.getMessage());
				}
			}
			// A result with an empty detail list is reported like a missing one; with three
			// requests and nothing for the second, the output shows "2." and its target followed
			// by "No response".
			if (!hasResponses) System.out.println("\tNo response");
		}
	}
	
		
}
