package eu.ixdavia.pnctrl.app;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.util.List;

/**
 * Facade for the DCP layer. 
 * Each implementing class can deliver those services. 
 *
 */
public interface IDCPController {

	List<Device> identifyAll() ;


	List<Device> identify(Filter f);


	/**
	 * Returns nothing; FakeDCP delivers its result as a GET_RESULTS event.
	 */
	void get(Address addr, List<DataObject.Property<?>> props);


	void getAll(Address addr);


	void set(Address addr, Filter data);

	/**
	 * Starts signaling on the selected device.
	 */
	void signal(Address addr, boolean silent);


	void cancel();



	/**
	 * May be null; FakeDCP always returns null.
	 */
	Iface getIface();


	void resetToFactoryDef(Address chosen);
}
