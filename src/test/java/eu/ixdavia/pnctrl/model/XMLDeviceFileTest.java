/*
 * Writes one Device that carries every property, together with a search header, to a .profinetset
 * file through XMLDeviceSerializator, then reads it back with XMLDeviceDeserializator and compares
 * the values. A second test checks that unrelated or missing files come back as failures, not
 * exceptions.
 */
package eu.ixdavia.pnctrl.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class XMLDeviceFileTest {

	@TempDir
	Path dir;

	@Test
	void everyPropertyAndTheHeaderRoundTrip() {
		final Address mac = DcpBlocksTest.MAC;
		final DataObject data = new DataObject();
		data.set(Device.STATIONNAME, "plc-1");
		data.set(Device.ALIASNAME, "port-001.plc-2");
		data.set(Device.VENDOR, "Siemens AG");
		data.set(Device.DEVICEID, new DeviceID(0x0A01, 42));
		// The vendor and device numbers are set both inside DEVICEID and as separate properties,
		// and each form is checked after the round trip.
		data.set(Device.VENDOR_ID, 42);
		data.set(Device.DEVICE_ID_VALUE, 0x0A01);
		data.set(Device.DEVICEROLE, EnumSet.of(Device.DeviceRole.CONTROLLER, Device.DeviceRole.MULTIDEVICE));
		data.set(Device.DEVICEINIT, true);
		data.set(Device.OPTIONS, Arrays.asList(Device.STATIONNAME, Device.IPPARAM, Device.SIGNAL));
		data.set(Device.MAC, mac);
		// This constructor also sets the IP_SET info and the conflict flag, so both must survive
		// the file.
		data.set(Device.IPPARAM, new IPParameters(IPParameters.IpSet.IP_SET, DcpBlocksTest.ip(10, 0, 0, 5),
				DcpBlocksTest.ip(255, 255, 0, 0), DcpBlocksTest.ip(10, 0, 0, 1), true));
		data.set(Device.DHCPPARAM, new DHCPParameters.Builder().forHostName("host").forClassID("cls")
				.forStationNameID().forControl(DHCPParameters.Control.values()[0]).build());
		data.set(Device.SIGNAL, true);
		data.set(Device.RESET_TO_FD, false);
		data.set(Device.START_TRANS, true);
		data.set(Device.STOP_TRANS, true);
		data.set(Device.PROTOCOL, DeviceProtocol.values()[0]);
		// The time has a millisecond part of 123, and Date equality compares milliseconds, so the
		// file must keep them.
		final Date date = new Date(1_700_000_000_123L);
		final String file = dir.resolve("list.profinetset").toString();
		assertTrue(new XMLDeviceSerializator().serialize(file,
				new SerializationHeader("10.0.0.1", "10.0.0.9", date, "pn0"), List.of(new Device(mac, data))).success);

		final DeviceDeserializator.Result result = new XMLDeviceDeserializator().deserialize(file);
		// Both the parse and the version check must pass. The message explains a failure.
		assertTrue(result.success && result.compatibleVersion, result.message);
		assertEquals("10.0.0.1", result.header.arpScanStart);
		assertEquals("10.0.0.9", result.header.arpScanEnd);
		assertEquals(date, result.header.searchDate);
		assertEquals("pn0", result.header.ifaceName);
		final Device device = result.devices.get(0);
		assertEquals(mac, device.getAddress());
		// DEVICEID, IPPARAM and DHCPPARAM are left out here and checked separately below.
		for (DataObject.Property<?> property : new DataObject.Property<?>[] {Device.STATIONNAME, Device.ALIASNAME,
				Device.VENDOR, Device.VENDOR_ID, Device.DEVICE_ID_VALUE, Device.DEVICEROLE, Device.DEVICEINIT,
				Device.OPTIONS, Device.MAC, Device.SIGNAL, Device.RESET_TO_FD, Device.START_TRANS,
				Device.STOP_TRANS, Device.PROTOCOL}) {
			// Compares printed forms, so a value read back as a different but equal-printing
			// object still passes, and a missing one shows as "null".
			assertEquals(String.valueOf(data.get(property)), String.valueOf(device.get(property)), property.getName());
		}
		assertEquals(data.get(Device.DEVICEID).toString(), device.getDeviceID().toString());
		final IPParameters ip = device.getIPParams();
		assertEquals(data.get(Device.IPPARAM).toString(), ip.toString());
		assertTrue(ip.isConflict());
		final DHCPParameters dhcp = device.getDHCPParams();
		assertEquals("host", dhcp.getHostName());
		assertEquals("cls", dhcp.getClassID());
		assertTrue(dhcp.isStationNameClientID());
		assertEquals(DHCPParameters.Control.values()[0], dhcp.getControl());
		// test_device replaces devices in the list it read
		result.devices.remove(device);
	}

	@Test
	void aFileThatIsNoDeviceListFails() throws Exception {
		final Path file = dir.resolve("other.txt");
		// Well-formed XML that is not a device list must still be refused.
		Files.writeString(file, "<batch/>");
		assertFalse(new XMLDeviceDeserializator().deserialize(file.toString()).success);
		// A missing path gives success false rather than an exception.
		assertFalse(new XMLDeviceDeserializator().deserialize(dir.resolve("missing").toString()).success);
	}
}
