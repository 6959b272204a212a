/*
 * Carries out device operations on one network interface through a DCP server and reports the
 * results as application events, not as return values. Each request follows the same steps: check
 * that the address is a MAC address, set the server timeout from preferences, turn the request
 * into blocks, send, then read the response blocks. It then fires STATUS text and a typed result
 * event. Both identify methods are the exception: they return the devices found. identify either
 * sends the filter to the devices as blocks or, when the devices cannot apply it, identifies
 * everything and filters the replies locally.
 */
package eu.ixdavia.pnctrl.app;

import eu.ixdavia.pnctrl.app.Application.Event;
import eu.ixdavia.pnctrl.dcp.BlockException;
import eu.ixdavia.pnctrl.dcp.Blocks;
import eu.ixdavia.pnctrl.dcp.DCPResponse;
import eu.ixdavia.pnctrl.dcp.FactoryResetBlock;
import eu.ixdavia.pnctrl.dcp.ImmutableBlock;
import eu.ixdavia.pnctrl.dcp.ResponseBlock;
import eu.ixdavia.pnctrl.dcp.ResponseValue;
import eu.ixdavia.pnctrl.dcp.ResponseValue.BlockError;
import eu.ixdavia.pnctrl.dcp.Server;
import eu.ixdavia.pnctrl.dcp.SignalValue;
import eu.ixdavia.pnctrl.dcp.ValueBlock;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Address.AddressType;
import eu.ixdavia.pnctrl.model.DCPMapping;
import eu.ixdavia.pnctrl.model.DataObject.Property;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceFactory;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.Errors;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.Filter.SetQualifier;
import eu.ixdavia.pnctrl.model.GetResult;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.PropertyBlockFactory;
import eu.ixdavia.pnctrl.model.Response;
import eu.ixdavia.pnctrl.model.Response.Status;
import eu.ixdavia.pnctrl.model.SetResult;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Domain controller is a class that coordinates between visual interface and
 * pure data objects.
 *
 */
public final class DController implements IDCPController{
	
	/**
	 * Helpers used both to build blocks and to read blocks; responseStatus reads the per-block
	 * error status that devices return.
	 */
	private SignalValue signalValue = new SignalValue();
	
	private ResponseValue responseStatus = new ResponseValue();
	
	private final Server dcpServer;
	
	private final Logger logger = Application.getLogger(getClass().getPackage().getName());
	
	private final Iface networkInterface; 
	
	public DController(Iface device) {
		
		dcpServer = new Server(device);
		// Only a starting value; every operation resets the timeout from preferences through
		// setTimeout before it sends.
		dcpServer.setTimeout(5000);
		
		networkInterface = device;
	}
	
	@Override
	public List<Device> identifyAll() {
	
		// Pick DCP timeout factor value
		int delay = Preferences.INSTANCE_SCOPE.get(Preferences.P_DCP_SPREAD);
		
		// Factors outside 1 to 100 are replaced by the preference default, so a stored 0 or 250
		// falls back to the default.
		if (delay < 1 || delay > 100) {
			logger.warning(String.format("Incorrect DCP delay factor %d, changing to default",
										 delay));
			delay = Preferences.P_DCP_SPREAD.getDefault();
		}
		
		// Set timeout
		setTimeout(true);
		return parseResponses(dcpServer.identifyAll(delay), "IdentifyAll", true);
	}
	
	@Override
	public List<Device> identify(Filter filter) {
		
		// Pick DCP timeout factor value
		int delay = Preferences.INSTANCE_SCOPE.get(Preferences.P_DCP_SPREAD);
		
		if (delay < 1 || delay > 100) {
			logger.warning(String.format("Incorrect DCP delay factor %d, changing to default",
										 delay));
			delay = Preferences.P_DCP_SPREAD.getDefault();
		}
		
		// Set timeout
		setTimeout(true);
		
		// Check whether the filter can be sent to the devices as a plain identify request
		if (preprocessFilter(filter)) {
			
			List<ValueBlock> blocks = getBlocks(filter, false);
			
			// In this branch the devices apply the filter themselves, so each successful reply is
			// accepted without further checks.
			return parseResponses(dcpServer.identify(1, blocks), "Identify", false);
		}
		else {
			// Need to do IdentifyAll responses and then, internally filter them
			return parseResponsesFilterInternal(dcpServer.identifyAll(delay), filter);
		}
	}
	
	@Override
	public void get(Address address, List<Property<?>> properties) {
		
		// Throws IllegalArgumentException for any address that is not a MAC address, before
		// anything is sent.
		checkAddress(address);
		
		// Convert property list into data field blocks
		List<ImmutableBlock> blocks = PropertyBlockFactory.INSTANCE.getBlocks(properties);
		
		setTimeout(false);
		List<DCPResponse> responses = dcpServer.get(address.getBytes(), blocks);
		
		// With no replies, listeners still get a GET_RESULTS event, carrying an empty Filter, so
		// they are not left waiting.
		if (responses.isEmpty()) {
			status("Get", Messages.getString("dController3")); //$NON-NLS-1$ //$NON-NLS-2$
			Application.INSTANCE.fire(Event.GET_RESULTS, 
									  new GetResult(address, properties, new Filter(), false));
			return;
		}
		
		// Should be only one response, so that result is easy, but parsing them all just in case
		for (DCPResponse response : responses) {
			
			// Only the first successful reply is used. If replies arrive but none succeeds, no
			// GET_RESULTS event is fired.
			if (!response.isResponseSuccess())
				continue;
			
			status("Get", Messages.getString("dController5") + Address.toString(response.getSourceAddress())); //$NON-NLS-1$ //$NON-NLS-2$
			Filter filter = new Filter();
			// The reply's values go into a new Filter, which then serves as the container for the
			// values read.
			DeviceFactory.INSTANCE.fill(filter, response);
			
			// Parse for the status
			Errors errors = new Errors(null);
			fill(errors, response);
			
			// Publish those error notifications
			publish("Get", filter, errors); //$NON-NLS-1$
			
			// Publish result set
			Application.INSTANCE.fire(Event.GET_RESULTS, 
									  new GetResult(address, properties, filter, false));
			
			break;
		}
		
		return;
	}
	
	@Override
	public void getAll(Address address) {
		
		checkAddress(address);
		
		setTimeout(false);
		
		List<ImmutableBlock> blocks = new ArrayList<ImmutableBlock>();
		// Asks for every value in one block instead of one block per property.
		blocks.add(new ImmutableBlock(Blocks.ALL_SELECTOR_O, 255));
		
		List<DCPResponse> responses = dcpServer.get(address.getBytes(), blocks);
		
		if (responses.isEmpty()) {
			status("Get", Messages.getString("dController3")); //$NON-NLS-1$ //$NON-NLS-2$
			Application.INSTANCE.fire(Event.GET_RESULTS, 
									  new GetResult(address, Collections.<Property<?>>emptyList(), new Filter(), true));
			return;
		}
		
		// Should be only one response, so that result is easy, but parsing them all just in case
		for (DCPResponse response : responses) {
			
			if (!response.isResponseSuccess())
				continue;
			
			status("Get", Messages.getString("dController5") + Address.toString(response.getSourceAddress())); //$NON-NLS-1$ //$NON-NLS-2$
			Filter filter = new Filter();
			DeviceFactory.INSTANCE.fill(filter, response);
			
			// Parse for the status
			Errors errors = new Errors(null);
			fill(errors, response);
			
			// Publish those error notifications
			publish("Get", filter, errors); //$NON-NLS-1$
			
			// Publish result set
			Application.INSTANCE.fire(Event.GET_RESULTS, 
									  new GetResult(address, filter.getProperties(), filter, true));
			
			break;
		}
		
		return;	
	}
	
	@Override
	public void set(Address address, Filter request) {
		
		checkAddress(address);
		
		setTimeout(false);

		// With isSet true, the blocks carry each property's set qualifier; the raw cast lets them
		// be passed as response blocks.
		List<ResponseBlock> blocks = (List) getBlocks(request, true);
		
		List<DCPResponse> responses = dcpServer.set(address.getBytes(), blocks);
		
		if (responses.isEmpty()) {
			
			Application.INSTANCE.fire(Event.STATUS, Messages.getString("dController7")); //$NON-NLS-1$
			Errors errors = new Errors(null);
			// An empty Errors list still goes out, so listeners of SET_RESULTS see every attempt,
			// including unanswered ones.
			Application.INSTANCE.fire(Application.Event.SET_RESULTS, new SetResult(address, request, errors));
						
			return;
		}
		
		// Should be only one response, so that result is easy, but parsing them all just in case
		for (DCPResponse response : responses) {
			
			if (!response.isResponseSuccess())
				continue;
			
			status("Set", Messages.getString("dController9") + Address.toString(response.getSourceAddress())); //$NON-NLS-1$ //$NON-NLS-2$
			
			Errors errors = new Errors(null);
			fill(errors, response);
			
			// Publish those error notifications
			publish("Set", null, errors); //$NON-NLS-1$

			Application.INSTANCE.fire(Application.Event.SET_RESULTS, new SetResult(address, request, errors));
			
			break;
		}
		
		return;	
	}
	
	@Override
	public void signal(Address address, boolean silent) {
		
		checkAddress(address);
		
		setTimeout(false);
		
		// Prepare appropriate field block
		ResponseBlock block = signalValue.newResponseBlock(SignalValue.MIN_LENGTH);
		// A freshly created block of minimum length is expected never to be rejected, so a
		// BlockException here is treated as impossible.
		try {
			signalValue.setFlash(block);
		}
		catch (BlockException exc) {
			throw new AssertionError();
		}
		
		List<DCPResponse> responses = dcpServer.set(address.getBytes(), Arrays.asList(block));
		
		if (responses.isEmpty()) {				
			status("Signal", Messages.getString("dController12")); //$NON-NLS-1$
			Response result = new Response(Device.SIGNAL,
									       Status.NO_RESPONSE, 
									       Messages.getString("DController.0")); //$NON-NLS-1$
			Application.INSTANCE.fire(Application.Event.SIGNAL_RESULT, result);
			return;
		}
		
		// Parse through all responses and try to find the matching response
		Response result = parseResponse("Signal", responses, block); //$NON-NLS-1$
		if (result.getStatus() == Status.SUCCESS) { 
			// silent hides only the success message; failures are always reported, and
			// SIGNAL_RESULT is fired in every case.
			if (!silent) {
				status("Signal", Messages.getString("dController15")); //$NON-NLS-1$
			}
		}
		else {
			status("Signal", Messages.getString("dController17") + result.getMessage());	 //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		Application.INSTANCE.fire(Application.Event.SIGNAL_RESULT, result);		
	}
	
	@Override
	public void resetToFactoryDef(Address address) {
		
		checkAddress(address);
		
		setTimeout(false);
		
		// Prepare appropriate field block
		FactoryResetBlock resetBlock = new FactoryResetBlock();
		
		// Send same block to the device
		List<DCPResponse> responses = dcpServer.set(address.getBytes(), Arrays.asList(resetBlock));
		
		if (responses.isEmpty()) {
			status("ResetToFactoryDefaults", Messages.getString("dController19")); //$NON-NLS-1$
			// Unlike signal, an unanswered reset is reported as FAILURE rather than NO_RESPONSE.
			Response result = new Response(Device.RESET_TO_FD,
				       Status.FAILURE, 
				       Messages.getString("DController.1")); //$NON-NLS-1$
		   Application.INSTANCE.fire(Application.Event.RESET_RESULT, result);
		   return;
		}
		
		// Parse through all responses and try to find the matching response
		Response result = parseResponse("ResetToFactoryDefaults", responses, resetBlock); //$NON-NLS-1$
		if (result.getStatus() == Status.SUCCESS) { 
			status("ResetToFactoryDefaults", Messages.getString("dController22")); //$NON-NLS-1$
		}
		else {
			status("ResetToFactoryDefaults", Messages.getString("dController24") + result.getMessage());	 //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		Application.INSTANCE.fire(Application.Event.RESET_RESULT, result);		
	}
	
	@Override
	public void cancel() {
		dcpServer.interruptPendingRequest();
	}
	
	/**
	 * Identify requests use their own timeout preference; every other request uses the general
	 * one. The chosen value in milliseconds is also returned.
	 */
	private int setTimeout(boolean isIdentify) {
		
		int timeout_ms;
		
		if (isIdentify) {
			timeout_ms = Preferences.INSTANCE_SCOPE.get(Preferences.P_IDENTIFY_TIMEOUT); 
		}
		else {
			timeout_ms = Preferences.INSTANCE_SCOPE.get(Preferences.P_TIMEOUT_MS);
		}
		dcpServer.setTimeout(timeout_ms);
		
		return timeout_ms;
	}
	
	private void checkAddress(Address address) {
		if (address.getType() != AddressType.MAC) {
			throw new IllegalArgumentException(Messages.getString("dController25") + address.getType() + Messages.getString("dController26"));	 //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Builds one multi-line status text: a header, one "property:value" line per filter property,
	 * one success or failure line per Errors entry (failures with their message), then the
	 * operation name with a trailer.
	 */
	private void publish(String operation, Filter filter, Errors errors) {
		StringBuilder buffer = new StringBuilder();
		buffer.append(Messages.getString("dController27")); //$NON-NLS-1$
		
		if (filter != null) {
			for (Property<?> prop : filter.getProperties()) {
				buffer.append(prop);
				buffer.append(':');
				buffer.append(filter.get(prop));
				buffer.append('\n');
			}
		}
		
		if (errors != null) {
			for (Response response : errors) {
				if (response.getStatus() == Status.SUCCESS) {
					buffer.append(Messages.getString("dController28")); //$NON-NLS-1$
					buffer.append(response.getProperty());
				}
				else {
					buffer.append(Messages.getString("dController29")); //$NON-NLS-1$
					buffer.append(response.getProperty());
					buffer.append(' ');		
					buffer.append(response.getMessage());
				}
				buffer.append('\n');
			}
		}		
		
		buffer.append(operation + Messages.getString("dController30"));		 //$NON-NLS-1$
		
		status(operation, buffer.toString());
	}
	
	/**
	 * Each supported status block is mapped to the property it refers to and recorded as SUCCESS,
	 * or as FAILURE with the error's text; a block that cannot be read is logged at fine level and
	 * skipped.
	 */
	private void fill(Errors errors, DCPResponse response) {
		
		for (ResponseBlock block : response.getResponses()) {
			if (!responseStatus.isSupported(block)) {
				continue;
			}			
			
			try {
				BlockError stat = responseStatus.getError(block);
				ImmutableBlock affected = responseStatus.getValueType(block);
				
				if (stat != BlockError.NO_ERROR) {
				 	errors.append(DCPMapping.getProperty(affected), 
				 				  Response.Status.FAILURE, 
				 				  stat.toString());	
				}
				else {
					errors.append(DCPMapping.getProperty(affected), Status.SUCCESS, null);
				}
			}
			catch (BlockException exc) {
				logger.fine(Messages.getString("dController31") + exc.getMessage()); //$NON-NLS-1$
			}
		}
	}
	
	private void status(String prefix, String message) {
		Application.INSTANCE.fire(Event.STATUS, prefix + ": " + message); //$NON-NLS-1$
	}
	
	private List<Device> parseResponses(List<DCPResponse> responses, String prefix, boolean identifyAll) {		

		// Replies that are null or unsuccessful are skipped, so the second STATUS count can be
		// lower than the first, for example 5 received but 4 identified.
		if (responses.isEmpty()) {
			Application.INSTANCE.fire(Event.STATUS, prefix + Messages.getString("dController33")); //$NON-NLS-1$
			return Collections.emptyList();
		}
		
		Application.INSTANCE.fire(Event.STATUS, prefix + Messages.getString("dController34") + responses.size()); //$NON-NLS-1$
		
		List<Device> identified = new ArrayList<Device>();
		
		for (DCPResponse response : responses) {	
			
			if (response != null && response.isResponseSuccess()) {
	
				Device device = DeviceFactory.INSTANCE.newDevice(new Address(AddressType.MAC, 
															response.getSourceAddress()), 
															response);
				identified.add(device);
			}
			
		}
		
		Application.INSTANCE.fire(Event.STATUS, prefix + Messages.getString("dController35") + identified.size()); //$NON-NLS-1$
		return identified;
	}
	
	/**
	 * Creates blocks to be sent to device from filter
	 */
	private List<ValueBlock> getBlocks(Filter filter, boolean isSet) {
		// With isSet true, the factory is given each property's qualifier as well; in both cases
		// it appends into the shared list.
		Set<Property<?>> properties = filter.getProperties();
		
		if (properties.isEmpty()) {
			// A filter with no properties yields an empty, unmodifiable list, which is sent as an
			// identify request with no filter blocks.
			return Collections.emptyList();
		}
		
		List<ValueBlock> blocks = new ArrayList<ValueBlock>();
		
		for (Property property : properties) {
			if (isSet) {
				PropertyBlockFactory.INSTANCE.getExtendedBlocks(property, filter.get(property), filter.getQualifier(property), blocks);
			}
			else {
				PropertyBlockFactory.INSTANCE.getBlocks(property, filter.get(property), blocks);
			}
		}
		
		return blocks;
	}
	
	/**
	 * Parses device responses for the response to the operation specified in the response block
	 */
	private Response parseResponse(String operation, List<DCPResponse> responses, ResponseBlock lookFor) {
		
		// Should be only one response, so that result is easy, but parsing them all just in case
		for (DCPResponse response : responses) {
			
			// The first readable status block whose affected option and suboption match lookFor
			// decides the result; other blocks, and blocks that fail to parse, are skipped.
			for (ResponseBlock block : response.getResponses()) {
				if (!responseStatus.isSupported(block)) {
					continue;
				}			
				
				try {
					ImmutableBlock affected = responseStatus.getValueType(block);
					
					if (affected.getSuboption() != lookFor.getSuboption() ||
							affected.getOption() != lookFor.getOption()) {
						continue;
					}
					
					BlockError stat = responseStatus.getError(block);
					
					if (stat != BlockError.NO_ERROR) {
						return new Response(DCPMapping.getProperty(lookFor), 
											Response.Status.FAILURE, 
											stat.toString());
					}
					else {
						return new Response(DCPMapping.getProperty(lookFor), Response.Status.SUCCESS, null);
					}
				}
				catch (BlockException exc) {
					logger.fine(Messages.getString("dController36") + exc.getMessage()); //$NON-NLS-1$
				}
			}
		}
		
		// if response wasn't returned, there was a problem
		return new Response(DCPMapping.getProperty(lookFor), Response.Status.NO_RESPONSE, Messages.getString("dController37")); //$NON-NLS-1$ 
	}
	
	/**
	 * Returns true when the devices can apply the whole filter themselves. For example, a filter
	 * with only VENDOR_ID returns false, and one with both IDs returns true after a combined
	 * DeviceID is added with PERSIST.
	 */
	private boolean preprocessFilter(Filter filter) {
		boolean plainRequest = true;
		Integer deviceID = null;
		Integer vendorID = null;
		for (Property<?> prop : filter.getProperties()) {
			// Only the last value of each ID is kept, to be joined below.
			if(Device.DEVICE_ID_VALUE.equals(prop)){
				deviceID = filter.get(Device.DEVICE_ID_VALUE);
			}
			else if(Device.VENDOR_ID.equals(prop) ){
				vendorID = filter.get(Device.VENDOR_ID);
			}
			// Vendor name and station name can only be filtered internally
			else if(Device.VENDOR.equals(prop) || Device.STATIONNAME.equals(prop)) {
				plainRequest = false;				
			}
		}
		if(deviceID != null && vendorID != null){
			filter.set(Device.DEVICEID, new DeviceID(deviceID, vendorID), SetQualifier.PERSIST);
		}
		// Only one of the two IDs given, so filtering has to be done internally
		else if(deviceID != null || vendorID != null) {
			plainRequest = false;
		}
		
		IPParameters ips = filter.get(Device.IPPARAM);
		if(null != ips) {
			// An IP filter lacking a subnet mask or a gateway cannot be matched exactly by the
			// devices, so it is compared locally, where those parts are optional.
			if(null == ips.getSubnetMask() || null == ips.getDefaultGateway()){
				plainRequest = false;
			}
		}
		
		return plainRequest;
	}
	

	private List<Device> parseResponsesFilterInternal(List<DCPResponse> responses, Filter filter) {		

		if (responses.isEmpty()) {
			Application.INSTANCE.fire(Event.STATUS, "Identify" + Messages.getString("dController33")); //$NON-NLS-1$
			return Collections.emptyList();
		}
		
		Application.INSTANCE.fire(Event.STATUS, "Identify" + Messages.getString("dController34") + responses.size()); //$NON-NLS-1$
		
		List<Device> identified = new ArrayList<Device>();
		
		for (DCPResponse response : responses) {	
			
			// A device is kept only if it passes every filter property; the loop stops at the
			// first property that fails.
			if (response != null && response.isResponseSuccess()) {	

				Device device = DeviceFactory.INSTANCE.newDevice(new Address(AddressType.MAC, 
															response.getSourceAddress()), 
																 response);
				boolean passed = true;
				for (Property<?> prop : filter.getProperties()) {
					if(Device.VENDOR.equals(prop)) {
						String searchedFor = filter.get(Device.VENDOR);
						String vendorDsc = device.getVendorName();
						// Vendor and station names use the same test: a case-insensitive substring
						// match.
						passed = filterInternalByVendorDsc(searchedFor,
								vendorDsc);
					}
					else if(Device.STATIONNAME.equals(prop)) {
						String searchedFor = filter.get(Device.STATIONNAME);
						String statName = device.getStationName();
						passed = filterInternalByVendorDsc(searchedFor,
								statName);
					}
					else if(Device.IPPARAM.equals(prop)) {
						IPParameters ips = filter.get(Device.IPPARAM);
						IPParameters deviceIps = device.getIPParams();
						// The address must always match, while mask and gateway are compared only
						// when the filter gives them; a device with no IP parameters fails.
						boolean compareMask = (null != ips.getSubnetMask());
						boolean compareGate = (null != ips.getDefaultGateway());
						passed = (deviceIps != null);
						passed = passed && ips.getAddress().equals(deviceIps.getAddress());
						passed = passed && (!compareMask || ips.getSubnetMask().equals(deviceIps.getSubnetMask()));
						passed = passed && (!compareGate ||ips.getDefaultGateway().equals(deviceIps.getDefaultGateway()));
					}					
					else if(!filter.get(prop).equals(device.get(prop))) {
						passed = false;
					}
					if(!passed) {
						break;
					}
				}
				if(passed) {
					identified.add(device);
				}
			}
			
		}
		
		Application.INSTANCE.fire(Event.STATUS, "Identify" + Messages.getString("dController35") + identified.size()); //$NON-NLS-1$
		return identified;
	}

	private boolean filterInternalByVendorDsc(String searchedFor,
			String vendorDsc) {
		boolean passed = true;					
		// A null search string is logged and lets the device pass.
		if(null == searchedFor) {
			logger.warning("Unexpected null property of identify filter");
		}
		else {
			int searchedForLen = searchedFor.length();
			if(null == vendorDsc) {
				// When the device has no name, it passes only if the search string is empty.
				if(0 != searchedForLen) {
					passed = false;
				}
			}
			else {
				// If we are searching for empty string device should have empty string as well
				if(0 == searchedForLen && 0 != vendorDsc.length()) {
					passed = false;
				}
				else {
					// Only the search string is trimmed. For example, " Abc " becomes "abc" and
					// matches "my abc device".
					searchedFor = searchedFor.toLowerCase().trim();
					vendorDsc = vendorDsc.toLowerCase();
					if(!vendorDsc.contains(searchedFor)) {
						passed = false;
					}
				}
			}
		}
		return passed;
	}
	
	@Override
	public Iface getIface() {
		return networkInterface;
	}

}
