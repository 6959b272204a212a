package eu.ixdavia.pnctrl.model;

import eu.ixdavia.pnctrl.model.DataObject.Property;
import eu.ixdavia.pnctrl.model.Device.DeviceRole;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.EnumSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a device list as plain XML, read back by {@link XMLDeviceDeserializator}:
 * 
 * <pre>
 * &lt;profinetset version="1"&gt;
 *   &lt;header&gt;
 *     &lt;arpScanStart&gt;..&lt;/arpScanStart&gt; &lt;arpScanEnd&gt;..&lt;/arpScanEnd&gt;
 *     &lt;searchDate&gt;2020-01-31T12:00:00Z&lt;/searchDate&gt; &lt;iface&gt;..&lt;/iface&gt;
 *   &lt;/header&gt;
 *   &lt;device type="MAC" address="00:0E:8C:01:02:03"&gt;
 *     &lt;stationName&gt;plc-1&lt;/stationName&gt;
 *     &lt;deviceID device="1" vendor="42"/&gt;
 *     &lt;deviceRole&gt;&lt;role&gt;DEVICE&lt;/role&gt;&lt;/deviceRole&gt;
 *     &lt;options&gt;&lt;option&gt;stationName&lt;/option&gt;&lt;/options&gt;
 *     &lt;ipParameters info="IP_SET" conflict="false"&gt;
 *       &lt;address&gt;..&lt;/address&gt; &lt;mask&gt;..&lt;/mask&gt; &lt;gateway&gt;..&lt;/gateway&gt;
 *     &lt;/ipParameters&gt;
 *     &lt;dhcpParameters&gt;&lt;clientID mode="mac"/&gt;&lt;control&gt;USE_DHCP&lt;/control&gt;&lt;/dhcpParameters&gt;
 *     ...
 *   &lt;/device&gt;
 * &lt;/profinetset&gt;
 * </pre>
 * 
 * Header fields and properties without a value are left out, so a missing element reads back as
 * null. Enumerations are written by their constant names.
 */
public final class XMLDeviceSerializator implements DeviceSerializator {

	/**
	 * Format version written to the root element. A file with another version is still read, but
	 * reported as not fully compatible.
	 */
	static final String FORMAT_VERSION = "1"; //$NON-NLS-1$

	static final String ROOT = "profinetset"; //$NON-NLS-1$
	static final String VERSION = "version"; //$NON-NLS-1$
	static final String HEADER = "header"; //$NON-NLS-1$
	static final String ARP_START = "arpScanStart"; //$NON-NLS-1$
	static final String ARP_END = "arpScanEnd"; //$NON-NLS-1$
	static final String DATE = "searchDate"; //$NON-NLS-1$
	static final String IFACE = "iface"; //$NON-NLS-1$
	static final String DEVICE = "device"; //$NON-NLS-1$
	static final String TYPE = "type"; //$NON-NLS-1$
	static final String ADDRESS = "address"; //$NON-NLS-1$

	/** Parts of the property values */
	static final String DEVICE_PART = "device"; //$NON-NLS-1$
	static final String VENDOR_PART = "vendor"; //$NON-NLS-1$
	static final String ROLE = "role"; //$NON-NLS-1$
	static final String OPTION = "option"; //$NON-NLS-1$
	static final String INFO = "info"; //$NON-NLS-1$
	static final String QUALIFIER = "qualifier"; //$NON-NLS-1$
	static final String CONFLICT = "conflict"; //$NON-NLS-1$
	static final String MASK = "mask"; //$NON-NLS-1$
	static final String GATEWAY = "gateway"; //$NON-NLS-1$
	static final String HOST_NAME = "hostName"; //$NON-NLS-1$
	static final String VENDOR_INFO = "vendorSpecificInfo"; //$NON-NLS-1$
	static final String SERVER_ID = "serverID"; //$NON-NLS-1$
	static final String PARAM_LIST = "paramRequestList"; //$NON-NLS-1$
	static final String CLASS_ID = "classID"; //$NON-NLS-1$
	static final String FQDN = "fqdn"; //$NON-NLS-1$
	static final String UUID_ID = "uuidClientID"; //$NON-NLS-1$
	static final String CONTROL = "control"; //$NON-NLS-1$
	static final String CLIENT_ID = "clientID"; //$NON-NLS-1$
	static final String MODE = "mode"; //$NON-NLS-1$
	static final String ID = "id"; //$NON-NLS-1$
	static final String MODE_MAC = "mac"; //$NON-NLS-1$
	static final String MODE_NAME = "stationName"; //$NON-NLS-1$
	static final String MODE_ARBITRARY = "arbitrary"; //$NON-NLS-1$

	/**
	 * Device properties in the order they are written, each paired with the element name at the
	 * same index in {@link #TAGS}. The same names identify the entries of the options list.
	 */
	static final Property<?>[] PROPERTIES = new Property<?>[] {
			Device.STATIONNAME,
			Device.ALIASNAME,
			Device.VENDOR,
			Device.DEVICEID,
			Device.VENDOR_ID,
			Device.DEVICE_ID_VALUE,
			Device.DEVICEROLE,
			Device.DEVICEINIT,
			Device.OPTIONS,
			Device.MAC,
			Device.IPPARAM,
			Device.DHCPPARAM,
			Device.SIGNAL,
			Device.RESET_TO_FD,
			Device.START_TRANS,
			Device.STOP_TRANS,
			Device.PROTOCOL};

	static final String[] TAGS = new String[] {
			"stationName", //$NON-NLS-1$
			"aliasName", //$NON-NLS-1$
			"vendor", //$NON-NLS-1$
			"deviceID", //$NON-NLS-1$
			"vendorID", //$NON-NLS-1$
			"deviceIDValue", //$NON-NLS-1$
			"deviceRole", //$NON-NLS-1$
			"deviceInitiative", //$NON-NLS-1$
			"options", //$NON-NLS-1$
			"mac", //$NON-NLS-1$
			"ipParameters", //$NON-NLS-1$
			"dhcpParameters", //$NON-NLS-1$
			"signal", //$NON-NLS-1$
			"resetToFactory", //$NON-NLS-1$
			"startTransaction", //$NON-NLS-1$
			"stopTransaction", //$NON-NLS-1$
			"protocol"}; //$NON-NLS-1$

	/**
	 * @return the element name of the property, or null for a property that is not stored
	 */
	static String getTag(Property<?> property) {
		for (int i = 0; i < PROPERTIES.length; ++i) {
			if (PROPERTIES[i].equals(property)) {
				return TAGS[i];
			}
		}
		return null;
	}

	/**
	 * @return the property named by the element name, or null for an unknown name
	 */
	static Property<?> getProperty(String tag) {
		for (int i = 0; i < TAGS.length; ++i) {
			if (TAGS[i].equals(tag)) {
				return PROPERTIES[i];
			}
		}
		return null;
	}

	@Override
	public Result serialize(String filename, SerializationHeader header, Collection<Device> devices) {
		try {
			final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			final Element root = document.createElement(ROOT);
			root.setAttribute(VERSION, FORMAT_VERSION);
			document.appendChild(root);

			root.appendChild(writeHeader(document, header));
			for (Device device : devices) {
				root.appendChild(writeDevice(document, device));
			}

			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
			transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			// An existing file is overwritten; a file that cannot be opened fails here with the
			// reason in the message.
			final OutputStream stream = new FileOutputStream(filename);
			try {
				transformer.transform(new DOMSource(document), new StreamResult(stream));
			} finally {
				stream.close();
			}
			return Result.OK;
		} catch (IOException exc) {
			return new Result(false, exc.getMessage());
		} catch (ParserConfigurationException exc) {
			return new Result(false, exc.getMessage());
		} catch (TransformerException exc) {
			return new Result(false, exc.getMessage());
		}
	}

	private Element writeHeader(Document document, SerializationHeader header) {
		final Element element = document.createElement(HEADER);
		if (header.arpScanStart != null) {
			appendText(document, element, ARP_START, header.arpScanStart);
		}
		if (header.arpScanEnd != null) {
			appendText(document, element, ARP_END, header.arpScanEnd);
		}
		if (header.searchDate != null) {
			// ISO-8601 in UTC, with milliseconds when there are any.
			appendText(document, element, DATE, header.searchDate.toInstant().toString());
		}
		if (header.ifaceName != null) {
			appendText(document, element, IFACE, header.ifaceName);
		}
		return element;
	}

	private Element writeDevice(Document document, Device device) {
		final Element element = document.createElement(DEVICE);
		element.setAttribute(TYPE, device.getAddress().getType().name());
		element.setAttribute(ADDRESS, device.getAddress().toString());
		for (int i = 0; i < PROPERTIES.length; ++i) {
			final Object value = device.get(PROPERTIES[i]);
			if (value != null) {
				element.appendChild(writeValue(document, PROPERTIES[i], TAGS[i], value));
			}
		}
		return element;
	}

	/**
	 * The casts hold because each property is stored with the type it declares.
	 */
	@SuppressWarnings("unchecked")
	private Element writeValue(Document document, Property<?> property, String tag, Object value) {
		final Element element = document.createElement(tag);
		if (property.equals(Device.DEVICEID)) {
			final DeviceID id = (DeviceID) value;
			element.setAttribute(DEVICE_PART, Integer.toString(id.getDeviceID()));
			element.setAttribute(VENDOR_PART, Integer.toString(id.getVendorID()));
		} else if (property.equals(Device.DEVICEROLE)) {
			// An empty set gives an element without roles.
			for (DeviceRole role : (EnumSet<DeviceRole>) value) {
				appendText(document, element, ROLE, role.name());
			}
		} else if (property.equals(Device.OPTIONS)) {
			for (Property<?> option : (Collection<Property<?>>) value) {
				final String name = getTag(option);
				if (name != null) {
					appendText(document, element, OPTION, name);
				}
			}
		} else if (property.equals(Device.IPPARAM)) {
			writeIPParameters(document, element, (IPParameters) value);
		} else if (property.equals(Device.DHCPPARAM)) {
			writeDHCPParameters(document, element, (DHCPParameters) value);
		} else if (property.equals(Device.PROTOCOL)) {
			element.setTextContent(((DeviceProtocol) value).name());
		} else {
			// Strings, booleans, integers and the MAC address, whose toString is the text read
			// back.
			element.setTextContent(value.toString());
		}
		return element;
	}

	private void writeIPParameters(Document document, Element element, IPParameters params) {
		if (params.hasInfo()) {
			element.setAttribute(INFO, params.getInfo().name());
		}
		if (params.hasQualifier()) {
			element.setAttribute(QUALIFIER, params.getQualifier().name());
		}
		element.setAttribute(CONFLICT, Boolean.toString(params.isConflict()));
		if (params.getAddress() != null) {
			appendText(document, element, ADDRESS, params.getAddress().toString());
		}
		if (params.getSubnetMask() != null) {
			appendText(document, element, MASK, params.getSubnetMask().toString());
		}
		if (params.getDefaultGateway() != null) {
			appendText(document, element, GATEWAY, params.getDefaultGateway().toString());
		}
	}

	private void writeDHCPParameters(Document document, Element element, DHCPParameters params) {
		if (params.hasQualifier()) {
			element.setAttribute(QUALIFIER, params.getQualifier().name());
		}
		if (params.hasHostName()) {
			appendText(document, element, HOST_NAME, params.getHostName());
		}
		if (params.hasVendorSpecificInfo()) {
			appendText(document, element, VENDOR_INFO, params.getVendorSpecificInfo());
		}
		if (params.hasServerID()) {
			appendText(document, element, SERVER_ID, params.getServerID());
		}
		if (params.hasParamRequestList()) {
			appendText(document, element, PARAM_LIST, params.getParamRequestList());
		}
		if (params.hasClassID()) {
			appendText(document, element, CLASS_ID, params.getClassID());
		}
		if (params.hasFQDN()) {
			appendText(document, element, FQDN, params.getFQDN());
		}
		if (params.hasUUIDClientID()) {
			appendText(document, element, UUID_ID, params.getUUIDClientID());
		}
		if (params.hasControl()) {
			appendText(document, element, CONTROL, params.getControl().name());
		}
		// The arbitrary id is kept even in the MAC and station name modes, as the parameters
		// still return it there.
		if (params.isMACClientID() || params.isStationNameClientID() || params.getArbitraryClientID() != null) {
			final Element clientID = document.createElement(CLIENT_ID);
			if (params.isMACClientID()) {
				clientID.setAttribute(MODE, MODE_MAC);
			} else if (params.isStationNameClientID()) {
				clientID.setAttribute(MODE, MODE_NAME);
			} else {
				clientID.setAttribute(MODE, MODE_ARBITRARY);
			}
			if (params.getArbitraryClientID() != null) {
				clientID.setAttribute(ID, params.getArbitraryClientID());
			}
			element.appendChild(clientID);
		}
	}

	private void appendText(Document document, Element parent, String tag, String text) {
		final Element element = document.createElement(tag);
		element.setTextContent(text);
		parent.appendChild(element);
	}
}
