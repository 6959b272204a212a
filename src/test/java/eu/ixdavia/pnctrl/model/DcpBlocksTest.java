/*
 * Checks that DCP blocks written by one side decode on the other side. PropertyBlockFactory and
 * the value classes build the blocks. Blocks.INSTANCE.read and DeviceFactory parse them. Some
 * tests also pin exact byte layouts, and the last test covers the station-name validator.
 */
package eu.ixdavia.pnctrl.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.ixdavia.pnctrl.dcp.Blocks;
import eu.ixdavia.pnctrl.dcp.DCPResponse;
import eu.ixdavia.pnctrl.dcp.FactoryResetBlock;
import eu.ixdavia.pnctrl.dcp.IPParameterValue;
import eu.ixdavia.pnctrl.dcp.ResponseBlock;
import eu.ixdavia.pnctrl.dcp.ResponseValue;
import eu.ixdavia.pnctrl.dcp.ValueBlock;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class DcpBlocksTest {

	static final Address MAC = new Address(Address.AddressType.MAC, new byte[] {0, 0x1B, 0x1B, 1, 2, 3});

	static Address ip(int a, int b, int c, int d) {
		// The casts let octets above 127 fit in signed bytes: 192 is stored as -64.
		return new Address(Address.AddressType.IP4, new byte[] {(byte) a, (byte) b, (byte) c, (byte) d});
	}

	/**
	 * Concatenates the encodings in list order, forming a payload as it follows a DCP header.
	 */
	static byte[] bytes(List<? extends eu.ixdavia.pnctrl.dcp.Block> blocks) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (eu.ixdavia.pnctrl.dcp.Block block : blocks) {
			out.writeBytes(block.getBytes());
		}
		return out.toByteArray();
	}

	/** A device's answer, built as DeviceApp builds it, read back as DController reads it. */
	@Test
	void responseBlocksRoundTripThroughDeviceFactory() {
		final List<ValueBlock> blocks = new ArrayList<>();
		final PropertyBlockFactory factory = PropertyBlockFactory.INSTANCE;
		final Filter.SetQualifier q = Filter.SetQualifier.TEMPORARY;
		// Each call appends that property's blocks to the shared list, so the payload holds five
		// properties in this order.
		factory.getExtendedBlocks(Device.STATIONNAME, "plc-1", q, blocks);
		factory.getExtendedBlocks(Device.IPPARAM, new IPParameters(ip(192, 168, 0, 10),
				ip(255, 255, 255, 0), ip(192, 168, 0, 1)), q, blocks);
		factory.getExtendedBlocks(Device.DEVICEROLE,
				EnumSet.of(Device.DeviceRole.DEVICE, Device.DeviceRole.SUPERVISOR), q, blocks);
		factory.getExtendedBlocks(Device.VENDOR, "Siemens AG", q, blocks);
		factory.getExtendedBlocks(Device.DEVICEID, new DeviceID(0x0A01, 42), q, blocks);

		// The device is built only from the concatenated bytes, so each getter below depends on
		// the block parsing.
		final Device device = DeviceFactory.INSTANCE.newDevice(MAC, new DCPResponse(MAC.getBytes(), true, bytes(blocks)));
		assertEquals("plc-1", device.getStationName());
		assertEquals(ip(192, 168, 0, 10), device.getIPParams().getAddress());
		assertEquals(ip(255, 255, 255, 0), device.getIPParams().getSubnetMask());
		assertEquals(ip(192, 168, 0, 1), device.getIPParams().getDefaultGateway());
		assertEquals(EnumSet.of(Device.DeviceRole.DEVICE, Device.DeviceRole.SUPERVISOR), device.getDeviceRole());
		assertEquals("Siemens AG", device.getVendorName());
		// DeviceID(0x0A01, 42) takes the device ID first and the vendor ID second, as these two
		// getters show.
		assertEquals(42, device.getDeviceID().getVendorID());
		assertEquals(0x0A01, device.getDeviceID().getDeviceID());
	}

	/** The block info of an IP answer: how the address was set and the conflict bit. */
	@Test
	void ipBlockInfoGivesSettingAndConflict() throws Exception {
		final IPParameterValue value = new IPParameterValue();
		final ResponseBlock block = value.newResponseBlock(12);
		// An info value of 0x82 must read back as DHCP-set with the conflict flag raised.
		block.setBlockInfo(0x82);
		value.setIPAddress(block, ip(10, 0, 0, 1).getBytes());
		final IPParameters params = DeviceFactory.INSTANCE.newDevice(MAC,
				new DCPResponse(MAC.getBytes(), true, block.getBytes())).getIPParams();
		assertEquals(IPParameters.IpSet.IP_DHCP, params.getInfo());
		assertTrue(params.isConflict());
	}

	/** A Set request as DController builds it, read as the device (DeviceApp) reads it. */
	@Test
	void setRequestCarriesQualifierAndAddresses() throws Exception {
		final List<ValueBlock> blocks = new ArrayList<>();
		PropertyBlockFactory.INSTANCE.getExtendedBlocks(Device.IPPARAM, new IPParameters(ip(10, 1, 2, 3),
				ip(255, 0, 0, 0), ip(10, 0, 0, 1)), Filter.SetQualifier.PERSIST, blocks);
		final byte[] request = bytes(blocks);
		// Option 1, suboption 2, then length 14, which is 2 qualifier bytes plus 3 × 4 address
		// bytes. The qualifier 0,1 is what PERSIST writes.
		assertArrayEquals(new byte[] {1, 2, 0, 14, 0, 1}, Arrays.copyOf(request, 6));
		final ValueBlock read = Blocks.INSTANCE.read(request, true).get(0);
		final IPParameterValue value = new IPParameterValue();
		assertArrayEquals(ip(10, 1, 2, 3).getBytes(), value.getIPAddress(read));
		assertArrayEquals(ip(255, 0, 0, 0).getBytes(), value.getMask(read));
		assertArrayEquals(ip(10, 0, 0, 1).getBytes(), value.getGateway(read));
	}

	/** Get requests name blocks by option and suboption only; a reset is control option 5/5. */
	@Test
	void getItemsAndResetBlockLayout() throws Exception {
		// Two bytes per property, in list order: 2/2 for station name, 1/2 for IP, 2/4 for role,
		// 2/1 for vendor.
		assertArrayEquals(new byte[] {2, 2, 1, 2, 2, 4, 2, 1},
				bytes(PropertyBlockFactory.INSTANCE.getBlocks(Arrays.asList(
						Device.STATIONNAME, Device.IPPARAM, Device.DEVICEROLE, Device.VENDOR))));
		final FactoryResetBlock reset = new FactoryResetBlock();
		// Control option 5/5 with a length of 2, covering only the qualifier bytes 0,0.
		assertArrayEquals(new byte[] {5, 5, 0, 2, 0, 0}, reset.getBytes());
		// The device's answer refers to the reset block; DController matches it by option.
		final ResponseValue response = new ResponseValue();
		final ResponseBlock answer = response.newResponseBlock(7);
		response.setValueType(answer, reset);
		response.setError(answer, ResponseValue.BlockError.NO_ERROR);
		// Parses the answer's bytes, so the referenced option and the error code are read from the
		// wire form.
		final ResponseBlock parsed = (ResponseBlock) Blocks.INSTANCE.read(answer.getBytes(), true).get(0);
		assertEquals(5, response.getValueType(parsed).getOption());
		assertEquals(5, response.getValueType(parsed).getSuboption());
		assertEquals(ResponseValue.BlockError.NO_ERROR, response.getError(parsed));
		// Additional data follows option, suboption and error; the DCP length leaves out the header.
		final ValueBlock withData = Blocks.INSTANCE.read(new byte[] {5, 4, 0, 5, 5, 5, 0, 0x11, 0x22}, true).get(0);
		assertTrue(response.hasAddDataValue(withData));
		assertArrayEquals(new byte[] {0x11, 0x22}, response.getAddDataValue(withData));
	}

	@Test
	void stationNameValidator() {
		final NamesPatternValidator validator = new NamesPatternValidator(NamesPatternValidator.Type.NAME_OF_STATION);
		// Lower-case labels with hyphens, separated by dots, pass. Upper case and an underscore
		// fail, with a non-empty message.
		assertTrue(validator.check("plc-1.line-2").isOK());
		final PatternMatch bad = validator.check("PLC_1");
		assertFalse(bad.isOK());
		assertFalse(bad.getMessage().isEmpty());
	}
}
