package eu.ixdavia.pnctrl.app;

import eu.ixdavia.pnctrl.dcp.BlockException;
import eu.ixdavia.pnctrl.dcp.Blocks;
import eu.ixdavia.pnctrl.dcp.DCPPacketBuilder;
import eu.ixdavia.pnctrl.dcp.IPParameterValue;
import eu.ixdavia.pnctrl.dcp.ImmutableBlock;
import eu.ixdavia.pnctrl.dcp.NameOfStationValue;
import eu.ixdavia.pnctrl.dcp.ResponseBlock;
import eu.ixdavia.pnctrl.dcp.ResponseValue;
import eu.ixdavia.pnctrl.dcp.ValueBlock;
import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DCPMapping;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.PropertyBlockFactory;
import eu.ixdavia.pnctrl.sockets.CaptureHandler;
import eu.ixdavia.pnctrl.sockets.DCP;
import eu.ixdavia.pnctrl.sockets.DCPFunction;
import eu.ixdavia.pnctrl.sockets.DCPHeaderBuilder;
import eu.ixdavia.pnctrl.sockets.FrameId;
import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.NetAction;
import eu.ixdavia.pnctrl.sockets.Packet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jnetpcap.packet.JPacket;
import org.jnetpcap.protocol.lan.Ethernet;

/**
 * The application implementation representing a network device.
 * 
 */
public class DeviceApp implements CaptureHandler {

	private final NetAction network;
	private Collection<Device> devices;
	private boolean isOpened = false;
	private final DCP dcp = new DCP();
	private final Ethernet eth = new Ethernet();
	private final NameOfStationValue stationNameReader = new NameOfStationValue();
	private final IPParameterValue ipReader = new IPParameterValue();
	private final ResponseValue errorWriter = new ResponseValue();

	/**
	 * 
	 * @param iface the interface used as network card
	 * @param devices list of devices accessible for one interface
	 */
	public DeviceApp(final Iface iface, final Collection<Device> devices) {
		this.network = new NetAction(iface);
		this.devices = devices;
	}
		
	@Override
	public boolean test(final JPacket packet) {
		// Only DCP packets with the request service type reach accept; responses, including those
		// this class sends, return false.
		if (packet.hasHeader(this.dcp)) {
			return this.dcp.serviceType() == DCPHeaderBuilder.ServiceType.REQUEST
					.getValue();
		}
		return false;
	}

	@Override
	public void accept(final JPacket packet) {
		// Both headers are required because the reply addresses come from the Ethernet header.
		if (!packet.hasHeader(this.dcp) || !packet.hasHeader(this.eth)) {
			return;
		}
		// The request's destination becomes the reply's source and its source the reply's
		// destination, hence the swapped argument order below; the device is then looked up by the
		// MAC the request was sent to.
		final int sid = this.dcp.serviceId();
		final byte[] dst = this.eth.destination();
		final byte[] src = this.eth.source();
		if (sid == DCPFunction.GET_REQ.getServiceID()) {
			this.answerGet(dst, src, dcp.xId(), this.parseGet(this.getPayload(packet, this.dcp)));
		} else if (sid == DCPFunction.SET_REQ.getServiceID()) {
			System.out.println("Set request caught");
			this.answerSet(dst, src, dcp.xId(), this.getPayload(packet, this.dcp));
		} else if (sid == DCPFunction.IDENTIFY_REQ.getServiceID()) {
			System.out.println("Identify request caught");
			// Identify is matched by its filter blocks, not by destination MAC, so only the
			// requester's address is passed on.
			this.answerIdentify(src, dcp.xId(), this.getPayload(packet, this.dcp));
		}
	}

	/**
	 * Opens the interface for capture.
	 */
	public void open() {
		// Opening twice throws instead of starting the network again.
		if (this.isOpened) {
			throw new RuntimeException("Invalid state: already open");
		}
		this.isOpened = true;
		this.network.start(1000, FrameId.ETHTYPE);
	}
	
	/**
	 * Closes the interface.
	 */
	public void close() {
		if (!this.isOpened) {
			throw new RuntimeException("Invalid state: not opened");
		}
		this.network.stop();
		this.isOpened = false;
	}

	/**
	 * Runs one capture pass, answering the caught requests.
	 * 
	 * @param timeoutMs currently not used
	 */
	public void runOnce(final int timeoutMs) {
		// Capturing is only allowed between open and close; this object handles the caught
		// packets.
		if (!this.isOpened) {
			throw new RuntimeException("Invalid state: not opened");
		}
		this.network.capture(100, this, 1000, null);
	}
	
	
	/**
	 * Extracts the payload of the given DCP header from the given packet.
	 * 
	 * @param packet the packet
	 * @param header the DCP header
	 * @return the payload
	 */
	private byte[] getPayload(final JPacket packet, final DCP header) {
		// The payload runs from the end of the DCP header to the end of the captured bytes, so a
		// truncated capture yields a shorter payload.
		final int offset = header.getHeaderOffset()+header.getHeaderLength();
		final int length = packet.getCaptureHeader().caplen()-offset;
		return packet.getByteArray(offset, length);
	}

	/**
	 * Parses a request for delivering blocks.
	 * 
	 * @param bytes the bytes with the requested blocks
	 * @return the requested properties
	 */
	private Collection<DataObject.Property<?>> parseGet(final byte[] bytes) {
		final List<DataObject.Property<?>> props = new ArrayList<>();
		// Blocks are read as option/suboption byte pairs. A pair with either byte zero ends the
		// scan, and so does a trailing odd byte: {2,1,1,2,0,0} yields two blocks.
		for (int i=0; i+1<bytes.length && bytes[i]!=0 && bytes[i+1]!=0; i+=2) {
			final ImmutableBlock block = new ImmutableBlock(bytes[i], bytes[i+1]);
			// The all selector asks for every block; answerGet leaves out what the device lacks.
			if (block.getOption() == Blocks.ALL_SELECTOR_O && block.getSuboption() == 0xFF) {
				props.addAll(Arrays.asList(Device.STATIONNAME, Device.ALIASNAME, Device.VENDOR, Device.DEVICEID,
						Device.DEVICEROLE, Device.OPTIONS, Device.IPPARAM, Device.DHCPPARAM));
				continue;
			}
			DataObject.Property<?> property = DCPMapping.getProperty(block);
			// Unknown blocks are logged and skipped, so the reply only covers known blocks.
			if (property == null) {
				System.err.println("Get: unknown block "+ block);
				continue;
			}
			props.add(property);
		}
		return props;
	}
	
	/**
	 * Answers a request for delivering a given set of block.
	 * 
	 * @param source the source address
	 * @param destination the destination address
	 * @param xid the transaction id
	 * @param props the required blocks
	 */
	private void answerGet(final byte[] source, final byte[] destination, final long xid,
			final Collection<DataObject.Property<?>> props) {
		final Address address = new Address(Address.AddressType.MAC, source);
		Device device = null;
		for (final Device dummy : this.devices) {
			// Lookup needs Address equality on type and bytes; with no match no reply is sent.
			if (dummy.getAddress().equals(address)) {
				device = dummy;
				break;
			}
		}
		if (device == null) {
			return;
		}
		final List<ValueBlock> blocks = new ArrayList<>();
		for (final DataObject.Property prop : props) {
			// Properties the device lacks are left out without an error block.
			if (device.has(prop)) {
				PropertyBlockFactory.INSTANCE.getExtendedBlocks(
						prop, device.get(prop), Filter.SetQualifier.TEMPORARY, blocks);
			}
		}
		setIPInfo(device, blocks);
		final DCPHeaderBuilder dcpHb = new DCPHeaderBuilder();
		final DCPPacketBuilder packetBuilder = new DCPPacketBuilder();
		for (final ValueBlock block : blocks) {
			packetBuilder.append(block);
		}
		// The DCP length is read only after all blocks are appended, so this header must be set
		// last.
		packetBuilder.setHeader(dcpHb
				.setDelay(0)
				.setService(DCPFunction.GET_RES)
				.setServiceType(DCPHeaderBuilder.ServiceType.RESPONSE_OK)
				.setDCPLength(packetBuilder.getPayloadLengthSoFar())
				.setXid(xid)
				.setDestination(destination)
				.setSource(source)
				.getHeader());
		
		final Packet pack = packetBuilder.build();
		this.network.send(pack.toBytes());
	}

	/**
	 * Answers a set request.
	 * 
	 * @param source the source address
	 * @param destination the destination address
	 * @param xid the transaction id
	 * @param bytes the bytes with the blocks with the new values
	 */
	private void answerSet(final byte[] source, final byte[] destination, final long xid,
			final byte[] bytes) {
		final Address address = new Address(Address.AddressType.MAC, source);
		Device device = null;
		for (final Device dummy : this.devices) {
			if (dummy.getAddress().equals(address)) {
				device = dummy;
				break;
			}
		}
		if (device == null) {
			return;
		}
		final List<ValueBlock> blocks = Blocks.INSTANCE.read(bytes, true);
		final List<ValueBlock> resBlocks = new ArrayList<>();
		Device.DeviceEditor editor = null;
		for (final ValueBlock block : blocks) {
			DataObject.Property<?> prop = DCPMapping.getProperty(block);
			// Each set block gets its own response block, unless reading it throws a
			// BlockException; then no response is added for that block.
			final ResponseBlock resBlock = this.errorWriter.newResponseBlock(7);
			try {
				this.errorWriter.setValueType(resBlock, block);
				if (Device.STATIONNAME.equals(prop)) {
					// The editor is created on the first supported block, so a request with only
					// unsupported blocks leaves the device unchanged.
					if (editor == null)
						editor = new Device.DeviceEditor(device);
					editor.set(Device.STATIONNAME, this.stationNameReader.getNameOfStation(block));
					this.errorWriter.setError(resBlock, ResponseValue.BlockError.NO_ERROR);
				}
				else if (Device.IPPARAM.equals(prop)) {
					if (editor == null)
						editor = new Device.DeviceEditor(device);
					final Address ip4 = new Address(Address.AddressType.IP4, this.ipReader.getIPAddress(block));
					final Address mask = new Address(Address.AddressType.IP4, this.ipReader.getMask(block));
					final Address gate = new Address(Address.AddressType.IP4, this.ipReader.getGateway(block));
					editor.set(Device.IPPARAM, new IPParameters(IPParameters.IpSet.IP_SET, ip4, mask, gate, false));
					this.errorWriter.setError(resBlock, ResponseValue.BlockError.NO_ERROR);
				}
				else {
					// Unsupported options are still answered, carrying OPT_NOT_SUPPORTED, and the
					// service type stays RESPONSE_OK.
					this.errorWriter.setError(resBlock, ResponseValue.BlockError.OPT_NOT_SUPPORTED);
				}
			} catch (final BlockException exc) {
				continue;
			}
			resBlocks.add(resBlock);			
		}
		// The edited device replaces the old one in the shared collection, so the collection must
		// allow removal and adding.
		if (editor != null) {
			this.devices.remove(device);
			this.devices.add(editor.build());
		}
		//answer
		final DCPHeaderBuilder dcpHb = new DCPHeaderBuilder();
		final DCPPacketBuilder packetBuilder = new DCPPacketBuilder();
		for (final ValueBlock block : resBlocks) {
			packetBuilder.append(block);
		}
		packetBuilder.setHeader(dcpHb
				.setDelay(0)
				.setService(DCPFunction.SET_RES)
				.setServiceType(DCPHeaderBuilder.ServiceType.RESPONSE_OK)
				.setDCPLength(packetBuilder.getPayloadLengthSoFar())
				.setXid(xid)
				.setDestination(destination)
				.setSource(device.getAddress().getBytes())
				.getHeader());
		final Packet pack = packetBuilder.build();
		this.network.send(pack.toBytes());
	}

	/**
	 * Answers an identification request.
	 * 
	 * @param destination the destination address
	 * @param xid the transaction id
	 * @param bytes the bytes with the blocks describing the identification filter.
	 */
	private void answerIdentify(final byte[] destination, final long xid,
			final byte[] bytes) {
		final List<ValueBlock> blocks = Blocks.INSTANCE.read(bytes, false);
		Device device = null;
		for (final Device dummy : this.devices) {
			// A device matches only if every block that is neither reserved nor the all selector
			// maps to a property it has with an equal value. With no such blocks the first device
			// in the collection matches.
			boolean match = true;
			for (final ValueBlock block : blocks) {
				if (block.getOption() == 0x00 && block.getSuboption() == 0x00) { //reserved
					continue;
				}
				else if (block.getOption() == Blocks.ALL_SELECTOR_O && block.getSuboption() == 0xFF) { //all selector
					// The all selector ends the whole search at once, whatever blocks came before
					// it, and every device answers.
					this.answerIdentifyAll(destination, xid);
					return;
				}
				else {
					final DataObject.Property<?> prop = DCPMapping.getProperty(block);
					if ( (prop == null) || !dummy.has(prop) || !this.matches(prop, block, dummy.get(prop)) ) {
						match = false;
					}
				}
			}
			if (match) {
				device = dummy;
				// Only the first matching device is answered.
				break;
			}
		}
		if (device == null) {
			return;
		}
		final List<ValueBlock> resBlocks = new ArrayList<>();
		// A filtered identify reply carries only the station name and IP parameters; the
		// all-devices reply also adds role and ID.
		if (device.has(Device.STATIONNAME)) {
			PropertyBlockFactory.INSTANCE.getExtendedBlocks(
					Device.STATIONNAME, device.get(Device.STATIONNAME), Filter.SetQualifier.TEMPORARY, resBlocks);
		}
		if (device.has(Device.IPPARAM)) {
			PropertyBlockFactory.INSTANCE.getExtendedBlocks(
					Device.IPPARAM, device.get(Device.IPPARAM), Filter.SetQualifier.TEMPORARY, resBlocks);
		}
		setIPInfo(device, resBlocks);
		final DCPHeaderBuilder dcpHb = new DCPHeaderBuilder();
		final DCPPacketBuilder packetBuilder = new DCPPacketBuilder();
		for (final ValueBlock block : resBlocks) {
			packetBuilder.append(block);
		}
		packetBuilder.setHeader(dcpHb
				.setDelay(0)
				.setService(DCPFunction.IDENTIFY_RES)
				.setServiceType(DCPHeaderBuilder.ServiceType.RESPONSE_OK)
				.setDCPLength(packetBuilder.getPayloadLengthSoFar())
				.setXid(xid)
				.setDestination(destination)
				.setSource(device.getAddress().getBytes())
				.getHeader());
		final Packet pack = packetBuilder.build();
		this.network.send(pack.toBytes());
	}

	/**
	 * Answers an identification request for all devices.
	 * 
	 * @param destination the destination address
	 * @param xid the transaction id
	 */
	private void answerIdentifyAll(final byte[] destination, final long xid) {
		// One response frame is sent per device, each with that device's own MAC as source and the
		// same xid.
		for (final Device device : this.devices) {
			final List<ValueBlock> resBlocks = new ArrayList<>();
			if (device.has(Device.STATIONNAME)) {
				PropertyBlockFactory.INSTANCE.getExtendedBlocks(
						Device.STATIONNAME, device.get(Device.STATIONNAME), Filter.SetQualifier.TEMPORARY, resBlocks);
			}
			if (device.has(Device.IPPARAM)) {
				PropertyBlockFactory.INSTANCE.getExtendedBlocks(
						Device.IPPARAM, device.get(Device.IPPARAM), Filter.SetQualifier.TEMPORARY, resBlocks);
			}			
			if (device.has(Device.DEVICEROLE)) {
				PropertyBlockFactory.INSTANCE.getExtendedBlocks(
						Device.DEVICEROLE, device.get(Device.DEVICEROLE), Filter.SetQualifier.TEMPORARY, resBlocks);
			}
			if (device.has(Device.DEVICEID)) {
				PropertyBlockFactory.INSTANCE.getExtendedBlocks(
						Device.DEVICEID, device.get(Device.DEVICEID), Filter.SetQualifier.TEMPORARY, resBlocks);
			}
			setIPInfo(device, resBlocks);
			final DCPHeaderBuilder dcpHb = new DCPHeaderBuilder();
			final DCPPacketBuilder packetBuilder = new DCPPacketBuilder();
			for (final ValueBlock block : resBlocks) {
				packetBuilder.append(block);
			}
			packetBuilder.setHeader(dcpHb
					.setDelay(0)
					.setService(DCPFunction.IDENTIFY_RES)
					.setServiceType(DCPHeaderBuilder.ServiceType.RESPONSE_OK)
					.setDCPLength(packetBuilder.getPayloadLengthSoFar())
					.setXid(xid)
					.setDestination(destination)
					.setSource(device.getAddress().getBytes())
					.getHeader());
			final Packet pack = packetBuilder.build();
			this.network.send(pack.toBytes());
		}
	}
	
	/**
	 * Gives the IP parameter block of a reply the device's own IP setting as block info, the value
	 * IPParameterValue reads: the IpSet ordinal (NO_IP 0, IP_SET 1, IP_DHCP 2), plus 0x80 when the
	 * device has an address conflict. An address without a recorded setting counts as IP_SET.
	 *
	 * @param device the answering device
	 * @param blocks the reply's blocks
	 */
	private static void setIPInfo(final Device device, final List<ValueBlock> blocks) {
		final IPParameters params = device.get(Device.IPPARAM);
		for (final ValueBlock block : blocks) {
			if (block.getOption() == Blocks.IP_O && block.getSuboption() == Blocks.SO_IP_PARAMETER) {
				((ResponseBlock) block).setBlockInfo((params.hasInfo() ? params.getInfo()
						: IPParameters.IpSet.IP_SET).ordinal() | (params.isConflict() ? 0x80 : 0));
			}
		}
	}

	/**
	 * Returns whether the given block matches the value of the given property.
	 * 
	 * @param property the property to describe the data type 
	 * @param block the block to convert to data
	 * @param value the value to compare with
	 * @return the result
	 */
	private boolean matches(final DataObject.Property<?> property, final ValueBlock block,
			final Object value) {
		// Unknown properties and blocks that fail to parse never match, so they exclude the device
		// rather than throw.
		if (Device.STATIONNAME.equals(property)) {
			try {
				return value.equals(this.stationNameReader.getNameOfStation(block));
			} catch (BlockException e) {
				return false;
			}
		}
		else if (Device.IPPARAM.equals(property)) {
			final IPParameters params = (IPParameters) value;
			try {
				// All three of address, gateway and mask must be equal for the IP parameters to
				// match.
				return Arrays.equals(this.ipReader.getIPAddress(block), params.getAddress().getBytes())
						&& Arrays.equals(this.ipReader.getGateway(block), params.getDefaultGateway().getBytes())
						&& Arrays.equals(this.ipReader.getMask(block), params.getSubnetMask().getBytes());
			} catch (BlockException e) {
				return false;
			}
		}
		return false;
	}
}
