package eu.ixdavia.pnctrl.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Collection class for holding error information after performing
 * protocol action on a device (Set, Get).
 * 
 * Contains the {@link Response}s representing single errors on properties.
 * 
 */
public final class Errors implements Iterable<Response> {
	final Device device;
	final List<Response> errors;
	
	public Errors(Device device, Collection<Response> responses) {
		this.device = device;
		
		// An empty input starts an empty list that append can still add to.
		if (responses.isEmpty()) {
			errors = new ArrayList<Response>();
		} else {
			errors = new ArrayList<Response>();
			
			for(Response response : responses) {
				// Only non-SUCCESS responses are kept, so all-success input gives no errors.
				if (response.getStatus() != Response.Status.SUCCESS) {
					errors.add(response);
				}
			}
		}
	}
	
	public Errors(Device device) {
		this.device = device;
		// Starts with a mutable list so that append can add to it.
		errors = new ArrayList<Response>();
	}
	
	public void append(DataObject.Property<?> property,  Response.Status status, String message) {
		errors.add(new Response(property, status, message));
	}

	@Override
	public Iterator<Response> iterator() {
		final Iterator<Response> iterator = errors.iterator();
		
		// Wraps the list iterator so that callers can read errors but not remove them.
		return new Iterator<Response>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public Response next() {
				return iterator.next();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("Removal of errors not supported"); //$NON-NLS-1$
			}
		};
	}
}
