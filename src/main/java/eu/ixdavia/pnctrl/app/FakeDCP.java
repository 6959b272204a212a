/*
 * Serves discovery, read, write, signal and reset requests from a fixed in-memory list of twenty
 * devices built by the constructor, without any network traffic. identifyAll and identify return
 * devices directly. get, getAll and set first find the device whose getAddress() equals the given
 * address, then report through events fired on Application.INSTANCE, so callers must listen for
 * GET_RESULTS and SET_RESULTS instead of reading a return value. set replaces the matched device
 * in the shared list with an edited copy, so later calls see the new values. signal and
 * resetToFactoryDef always report success and change no device.
 */
package eu.ixdavia.pnctrl.app;

import eu.ixdavia.pnctrl.app.Application.Event;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.Address.AddressType;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.DataObject.Property;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Device.DeviceRole;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.Errors;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.GetResult;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.IPParameters.IpSet;
import eu.ixdavia.pnctrl.model.Response;
import eu.ixdavia.pnctrl.model.Response.Status;
import eu.ixdavia.pnctrl.model.SetResult;
import eu.ixdavia.pnctrl.sockets.Iface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * Fake controller for testing purposes.
 *
 */
public final class FakeDCP implements IDCPController {

	/**
	 * Shared state for every method: the constructor fills it once in a fixed order. set later
	 * removes an edited device and appends its replacement, which moves that device to the end of
	 * the list.
	 */
	private final List<Device> dummies = new ArrayList<Device>();



	/**
	 * Builds twenty devices in blocks that reassign the same locals: a MAC address, a station
	 * name, a device ID, a role set and IP parameters, then appends the device. Several devices
	 * share IP bytes or a device ID, so a filter on those values can match more than one device.
	 */
	public FakeDCP() {
		DataObject d;
		Address addr;
		Address mask;
		Address gate;
		Address mac;


		// The first MAC byte is the device's position in creation order, from 0 for the first
		// device to 19 for the last. The other five bytes are the same for all devices, so every
		// MAC differs only in its first byte.
		mac = new Address(AddressType.MAC, new byte[] { 0, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "dziad");
		d.set(Device.DEVICEID, new DeviceID(1, 1));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.CONTROLLER));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x6D });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		 
		// The fourth IPParameters argument is null for every device. The last flag is true only
		// for the devices named kij and kotlet.
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));

		mac = new Address(AddressType.MAC, new byte[] { 1, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "typ");
		d.set(Device.DEVICEID, new DeviceID(1, 108));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.CONTROLLER));
		// These address, mask and gateway bytes repeat the first device's bytes exactly, so
		// identify compares the same values for both devices.
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x6D });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 2, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "kij");
		d.set(Device.DEVICEID, new DeviceID(1, 106));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.CONTROLLER));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x6E });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		// This device and the next one have the same address bytes and the same true flag, so
		// identify, which ignores that flag, treats their IP rules identically.
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, true));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 3, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "kotlet");
		// DeviceID(1, 106) is used by three devices: kij, kotlet and ryj.
		d.set(Device.DEVICEID, new DeviceID(1, 106));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.CONTROLLER, DeviceRole.SUPERVISOR));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x6E });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, true));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 4, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "ryj");
		d.set(Device.DEVICEID, new DeviceID(1, 106));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.SUPERVISOR));
		// The only device whose address, mask and gateway bytes do not follow the pattern the
		// other devices use. The literal 01 is octal in Java, which still equals 1.
		addr = new Address(AddressType.IP4, new byte[] { 10, 0, 0, 01 });
		mask = new Address(AddressType.IP4, new byte[] { 10, (byte) 0x80, (byte) 0x80, (byte) 0x80 });
		gate = new Address(AddressType.IP4, new byte[] { 10, 0, 0, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 5, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "dziub");
		d.set(Device.DEVICEID, new DeviceID(1, 652));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.SUPERVISOR));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x6F });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 6, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "dziadyga");
		d.set(Device.DEVICEID, new DeviceID(2, 652));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x70 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 7, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "motylanoga");
		d.set(Device.DEVICEID, new DeviceID(3, 652));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.MULTIDEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x71 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 8, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "onomatopeia");
		d.set(Device.DEVICEID, new DeviceID(4, 652));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.MULTIDEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x72 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 9, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "coprosze");
		d.set(Device.DEVICEID, new DeviceID(1, 676));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x73 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 10, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "osobnik");
		d.set(Device.DEVICEID, new DeviceID(6530, 68));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x74 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 11, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "ciach");
		d.set(Device.DEVICEID, new DeviceID(1, 8888));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x75 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 12, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "rach");
		d.set(Device.DEVICEID, new DeviceID(1, 243));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x76 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 13, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "ilejeszcze");
		d.set(Device.DEVICEID, new DeviceID(1, 32));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x77 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 14, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "ok");
		d.set(Device.DEVICEID, new DeviceID(342, 8888));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x78 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 15, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "ohreally");
		d.set(Device.DEVICEID, new DeviceID(1, 345));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x79 });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 16, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "ugh");
		d.set(Device.DEVICEID, new DeviceID(1, 112));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x7A });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 17, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "ehh");
		d.set(Device.DEVICEID, new DeviceID(1, 113));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x7B });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.IP_SET, false));
		dummies.add(new Device(mac, d));
		
		
		mac = new Address(AddressType.MAC, new byte[] { 18, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "jeszcze-jedno");
		// The last two devices share DeviceID(652, 1).
		d.set(Device.DEVICEID, new DeviceID(652, 1));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.CONTROLLER));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x7C });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		// Only the last two devices use IpSet.NO_IP. Every earlier device uses IpSet.IP_SET.
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.NO_IP, false));
		dummies.add(new Device(mac, d));
		
		mac = new Address(AddressType.MAC, new byte[] { 19, 1, 2, 3, 4, 5 });
		d = new DataObject();
		d.set(Device.STATIONNAME, "uff");
		d.set(Device.DEVICEID, new DeviceID(652, 1));
		d.set(Device.DEVICEROLE,
				EnumSet.of(DeviceRole.DEVICE, DeviceRole.CONTROLLER));
		addr = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, 0x7D });
		mask = new Address(AddressType.IP4, new byte[] { (byte) 0x80, (byte) 0x80, (byte) 0x80, 0x00 });
		gate = new Address(AddressType.IP4, new byte[] { (byte) 0xBF, (byte) 0xD7, 0x00, (byte) 0x80 });
		d.set(Device.IPPARAM, new IPParameters(addr, mask, gate, null, IpSet.NO_IP, false));
		dummies.add(new Device(mac, d));
		
		
	}



	@SuppressWarnings("boxing")
	@Override
	public List<Device> identifyAll() {

		// A STATUS event is fired before returning. The returned list is the dummies field itself,
		// so its contents reflect later set calls.
		Application.INSTANCE.fire(Event.STATUS, Messages.getString("fakeDCP0"));

		return dummies;
	}



	@SuppressWarnings("boxing")
	@Override
	public List<Device> identify(Filter f) {
		// A device is kept only when every property in the filter matches. A filter with no
		// properties therefore keeps every device.
		boolean allRules = true;
		List<Device> result = new ArrayList<Device>();

		for (Device d : dummies) {

			// Reset for each device, so a failure on one device does not carry over to the next.
			allRules = true;
			for (Property<?> p : f.getProperties()) {
				// The IP rule compares only the address, default gateway and subnet mask. The
				// other IPParameters values, such as the flag that differs between kij and the
				// first device, take no part.
				if (p == Device.IPPARAM) {

					IPParameters deviceIps = d.getIPParams();
					IPParameters filterIps = (IPParameters) f.get(p);
					// A device without IP parameters fails an IPPARAM rule outright.
					if (deviceIps == null) {
						allRules = false;
					} else {
						allRules = deviceIps.getAddress().equals(filterIps.getAddress()) &&
								deviceIps.getDefaultGateway().equals(filterIps.getDefaultGateway())
								&& deviceIps.getSubnetMask().equals(filterIps.getSubnetMask());
					}
				} else {
					// All other properties are compared with the filter value's equals against the
					// device's value. For example, a filter holding only DEVICEID = new
					// DeviceID(1, 106) keeps kij, kotlet and ryj in list order, provided DeviceID
					// equality compares both numbers.
					if (!f.get(p).equals(d.get(p))) {
						allRules = false;
					}
				}
				// Stops at the first failed rule, since one failure already excludes the device.
				if (!allRules) {
					break;
				}
			}
			if (allRules) {
				result.add(d);
			}
		}
		// With no match, the result is Collections.emptyList(), which cannot be modified. A
		// non-empty result is a new ArrayList the caller may change.
		if (result.isEmpty()) {
			result = Collections.emptyList();
		}
		return result;
	}



	@Override
	@SuppressWarnings("boxing")
	public void get(Address addr, List<Property<?>> props) {
		// Linear search for the first device whose address equals addr. When none is found, no
		// event is fired and the call returns quietly.
		boolean match = false;
		Device dd = null;
		for (Device d : dummies) {
			if (d.getAddress().equals(addr)) {
				dd = d;
				match = true;
				break;
			}
		}

		if (match) {

			Filter result = new Filter();
			GetResult res = new GetResult(addr, props, result, false);

			// The raw Property type lets each wildcard-typed property be passed to Filter.set
			// together with the device's value without a type capture. Only the requested
			// properties are read, in the order given.
			for (Property p : props) {
				result.set(p, dd.get(p));
			}

			// The result is delivered only through the GET_RESULTS event. The method itself
			// returns nothing.
			Application.INSTANCE.fire(Event.GET_RESULTS, res);
		}

	}



	@Override
	@SuppressWarnings("boxing")
	public void getAll(Address addr) {
		// Uses the same address search as get: no match means no event.
		boolean match = false;
		Device dd = null;
		for (Device d : dummies) {
			if (d.getAddress().equals(addr)) {
				match = true;
				dd = d;
				break;
			}
		}
		if (match) {
			Filter result = new Filter();
			// Exactly four values are read, namely station name, IP parameters, device ID and
			// role. The filter's own property list then becomes the requested list of the
			// GetResult.
			result.set(Device.STATIONNAME, dd.getStationName());
			result.set(Device.IPPARAM, dd.getIPParams());
			result.set(Device.DEVICEID, dd.getDeviceID());
			result.set(Device.DEVICEROLE, dd.getDeviceRole());
			GetResult res = new GetResult(addr, result.getProperties(), result, true);

			Application.INSTANCE.fire(Event.GET_RESULTS, res);
		}

	}



	/**
	 * Writes each property of data to the device found by address, reports a status for each
	 * property, and fires a single SET_RESULTS event. When no device has the address, nothing is
	 * fired.
	 */
	@Override
	@SuppressWarnings("boxing")
	public void set(Address addr, Filter data) {
		Device dd = null;
		boolean match = false;
		for (Device d : dummies) {
			if (d.getAddress().equals(addr)) {
				match = true;
				dd = d;
				break;
			}
		}
		if (match) {
			// Errors is created for the device as it stood before editing, and every property in
			// data adds exactly one entry to it.
			Errors err = new Errors(dd);
			SetResult res = new SetResult(addr, data, err);
			// The editor is created on the first property the device has. A request containing
			// only unknown properties therefore leaves the list untouched.
			Device.DeviceEditor ed = null;
			for (Property p : data.getProperties()) {
				if (dd.has(p)) {
					if (ed == null) {
						ed = new Device.DeviceEditor(dd);						
					} 
					ed.set(p, data.get(p));
					// A SUCCESS entry with an empty message is appended as soon as the value is
					// given to the editor.
					err.append(p, Response.Status.SUCCESS, "");
				} else {
					// Properties the device does not have get a FAILURE entry with a fixed message
					// and are otherwise skipped.
					err.append(p, Response.Status.FAILURE, "poszo\u0139\u201a won!");
				}
			}
			if (ed != null) {				
				// The first element equal to dd is removed and the built device is appended. The
				// edited device therefore moves to the end, which changes the order returned by
				// identifyAll and identify.
				dummies.remove(dd);
				dummies.add(ed.build());
			}
			
			// Fired whenever a device matched, even when every property failed.
			Application.INSTANCE.fire(Event.SET_RESULTS, res);
		}
	}



	@Override
	public void cancel() {
		// fake is synchronous, nothing to do
	}



	@Override
	public Iface getIface() {
		// No network interface backs this controller, so callers of getIface must accept null.
		return null;
	}



	/**
	 * The address and silent are not used. A SUCCESS response for SIGNAL is always fired, and no
	 * device changes.
	 */
	@Override
	@SuppressWarnings("boxing")
	public void signal(Address address, boolean silent) {
		Response resp = new Response(Device.SIGNAL, Status.SUCCESS, "");
		// Uses the RESET_RESULT event kind, the same one resetToFactoryDef fires. The property in
		// the Response, SIGNAL or RESET_TO_FD, is what tells the two apart.
		Application.INSTANCE.fire(Event.RESET_RESULT, resp);

	}



	@Override
	public void resetToFactoryDef(Address address) {
		// No device is looked up and the address is ignored. A SUCCESS response for RESET_TO_FD is
		// always fired, and all device data stays as it was.
		Response resp = new Response(Device.RESET_TO_FD, Status.SUCCESS, "");
		Application.INSTANCE.fire(Event.RESET_RESULT, resp);
	}
}
