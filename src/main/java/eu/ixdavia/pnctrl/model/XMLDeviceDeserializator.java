/*
 * Loads a device list from an XML file into a Result. deserialize parses the file with external
 * entities and DTD loading switched off, checks the root tag and version attribute, then walks the
 * root's direct children, turning a header element into a SerializationHeader and each device
 * element into a Device. readDevice maps each child tag to a Property through the serializer's
 * getProperty, and readValue converts that element's text, attributes or nested elements to the
 * property's type, with separate readers for the IP and DHCP blocks. The private helpers
 * getChildren, getChild and getText do all DOM navigation. Parse, I/O and value errors come back
 * as a failed Result rather than as exceptions.
 */
package eu.ixdavia.pnctrl.model;

import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.ADDRESS;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.ARP_END;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.ARP_START;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.CLASS_ID;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.CLIENT_ID;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.CONFLICT;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.CONTROL;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.DATE;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.DEVICE;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.DEVICE_PART;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.FORMAT_VERSION;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.FQDN;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.GATEWAY;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.HEADER;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.HOST_NAME;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.ID;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.IFACE;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.INFO;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.MASK;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.MODE;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.MODE_MAC;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.MODE_NAME;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.OPTION;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.PARAM_LIST;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.QUALIFIER;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.ROLE;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.ROOT;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.SERVER_ID;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.TYPE;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.UUID_ID;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.VENDOR_INFO;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.VENDOR_PART;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.VERSION;
import static eu.ixdavia.pnctrl.model.XMLDeviceSerializator.getProperty;

import eu.ixdavia.pnctrl.model.DataObject.Property;
import eu.ixdavia.pnctrl.model.Device.DeviceRole;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.DateTimeException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads a device list written by {@link XMLDeviceSerializator}. Elements it does not know are
 * skipped, so a file of another format version loads as far as its contents allow; such a file is
 * reported with {@code compatibleVersion} false.
 */
public final class XMLDeviceDeserializator implements DeviceDeserializator {

	@Override
	public Result deserialize(String path) {
		// Declared outside the try so that the value-error handlers can report it. The version
		// check runs before readHeader or readDevice, so by the time either can throw, this
		// already holds the check's result.
		boolean compatible = true;
		try {
			// The finally at the end of the inner try closes this stream on every exit, including
			// the early return for a wrong root tag.
			final InputStream stream = new FileInputStream(path);
			try {
				// For a factory that does not support one of these feature names, setFeature
				// throws ParserConfigurationException, which the handler below turns into a failed
				// Result.
				final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// external entities and DTDs are not resolved
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				dbFactory.setXIncludeAware(false);
				dbFactory.setExpandEntityReferences(false);
				final DocumentBuilder builder = dbFactory.newDocumentBuilder();

				final Document document = builder.parse(stream);
				final Element root = document.getDocumentElement();
				// Merges adjacent text nodes and drops empty ones in the whole tree before any
				// value is read.
				root.normalize();
				// A file whose root is not ROOT fails at once, with the tag that was found
				// appended to the message.
				if (!ROOT.equals(root.getTagName())) {
					return Result.error(Messages.getString("xmlDeviceDeserializator0") + root.getTagName()); //$NON-NLS-1$
				}
				// A missing version counts as another version.
				compatible = FORMAT_VERSION.equals(root.getAttribute(VERSION));

				// Stays DEFAULT when the file has no header element. If there are several, the
				// last one read wins.
				SerializationHeader header = SerializationHeader.DEFAULT;
				// A modifiable list, since callers remove and add devices.
				final List<Device> devices = new ArrayList<Device>();
				// Only direct children of the root are visited. Tags other than header and device
				// are skipped, and devices keep their document order.
				for (Element child : getChildren(root)) {
					if (HEADER.equals(child.getTagName())) {
						header = readHeader(child);
					} else if (DEVICE.equals(child.getTagName())) {
						devices.add(readDevice(child));
					}
				}
				// Success carries an empty message, but compatible may still be false when the
				// version differs.
				return new Result(true, compatible, "", header, devices); //$NON-NLS-1$
			} finally {
				stream.close();
			}
		} catch (IOException exc) {
			// Result.error is used for these handlers, so the compatibility flag is not passed
			// along.
			return Result.error(exc.getMessage());
		} catch (ParserConfigurationException exc) {
			return Result.error(exc.getMessage());
		} catch (SAXException exc) {
			return Result.error(exc.getMessage());
		} catch (Address.AddressFormatException exc) {
			// A value that cannot be read fails the whole file.
			return new Result(false, compatible, Messages.getString("xmlDeviceDeserializator0") //$NON-NLS-1$
					+ exc.getMessage(), SerializationHeader.DEFAULT, null);
		} catch (IllegalArgumentException exc) {
			// Unknown enum names and malformed numbers.
			return new Result(false, compatible, Messages.getString("xmlDeviceDeserializator0") //$NON-NLS-1$
					+ exc.getMessage(), SerializationHeader.DEFAULT, null);
		} catch (DateTimeException exc) {
			// Comes from Instant.parse in readHeader, when the date text is not an ISO-8601
			// instant.
			return new Result(false, compatible, Messages.getString("xmlDeviceDeserializator0") //$NON-NLS-1$
					+ exc.getMessage(), SerializationHeader.DEFAULT, null);
		}
	}

	/**
	 * Each missing child element gives a null field, and an absent date element gives a null date
	 * instead of an error.
	 */
	private SerializationHeader readHeader(Element element) {
		final Element date = getChild(element, DATE);
		return new SerializationHeader(getText(element, ARP_START), getText(element, ARP_END),
				date == null ? null : Date.from(Instant.parse(date.getTextContent())),
				getText(element, IFACE));
	}

	/**
	 * If the type attribute is missing or names no AddressType constant, valueOf throws
	 * IllegalArgumentException, which fails the whole file in deserialize.
	 */
	private Device readDevice(Element element) throws Address.AddressFormatException {
		final Address address = Address.fromString(Address.AddressType.valueOf(element.getAttribute(TYPE)),
				element.getAttribute(ADDRESS));
		final DataObject container = new DataObject();
		for (Element child : getChildren(element)) {
			// getProperty returns null for tags it does not know, so such children are ignored.
			final Property<?> property = getProperty(child.getTagName());
			if (property != null) {
				readValue(container, property, child);
			}
		}
		return new Device(address, container);
	}

	private void readValue(DataObject container, Property<?> property, Element element)
			throws Address.AddressFormatException {
		// getTextContent joins the text of all descendants. Only the scalar branches use it; the
		// structured branches read child elements or attributes instead.
		final String text = element.getTextContent();
		if (property.equals(Device.STATIONNAME)) {
			container.set(Device.STATIONNAME, text);
		} else if (property.equals(Device.ALIASNAME)) {
			container.set(Device.ALIASNAME, text);
		} else if (property.equals(Device.VENDOR)) {
			container.set(Device.VENDOR, text);
		} else if (property.equals(Device.DEVICEID)) {
			// Both parts come from attributes. A missing or non-numeric one makes parseInt throw
			// NumberFormatException, which is an IllegalArgumentException and fails the file.
			container.set(Device.DEVICEID, new DeviceID(Integer.parseInt(element.getAttribute(DEVICE_PART)),
					Integer.parseInt(element.getAttribute(VENDOR_PART))));
		} else if (property.equals(Device.VENDOR_ID)) {
			container.set(Device.VENDOR_ID, Integer.valueOf(text));
		} else if (property.equals(Device.DEVICE_ID_VALUE)) {
			container.set(Device.DEVICE_ID_VALUE, Integer.valueOf(text));
		} else if (property.equals(Device.DEVICEROLE)) {
			// Children other than role are ignored. A devicerole element with no roles yields an
			// empty set rather than null.
			final EnumSet<DeviceRole> roles = EnumSet.noneOf(DeviceRole.class);
			for (Element role : getChildren(element)) {
				if (ROLE.equals(role.getTagName())) {
					// The name must match a DeviceRole constant exactly, including case.
					roles.add(DeviceRole.valueOf(role.getTextContent()));
				}
			}
			container.set(Device.DEVICEROLE, roles);
		} else if (property.equals(Device.DEVICEINIT)) {
			// Boolean.valueOf never throws. Only "true" in any letter case gives true, so "yes" or
			// "1" silently give false.
			container.set(Device.DEVICEINIT, Boolean.valueOf(text));
		} else if (property.equals(Device.OPTIONS)) {
			final Collection<Property<?>> options = new ArrayList<Property<?>>();
			for (Element option : getChildren(element)) {
				// Unknown option names are skipped.
				final Property<?> optionProperty = getProperty(option.getTextContent());
				if (OPTION.equals(option.getTagName()) && optionProperty != null) {
					options.add(optionProperty);
				}
			}
			container.set(Device.OPTIONS, options);
		} else if (property.equals(Device.MAC)) {
			// A malformed MAC throws AddressFormatException, which fails the whole file rather
			// than just this device.
			container.set(Device.MAC, Address.fromString(Address.AddressType.MAC, text));
		} else if (property.equals(Device.IPPARAM)) {
			container.set(Device.IPPARAM, readIPParameters(element));
		} else if (property.equals(Device.DHCPPARAM)) {
			container.set(Device.DHCPPARAM, readDHCPParameters(element));
		} else if (property.equals(Device.SIGNAL)) {
			container.set(Device.SIGNAL, Boolean.valueOf(text));
		} else if (property.equals(Device.RESET_TO_FD)) {
			container.set(Device.RESET_TO_FD, Boolean.valueOf(text));
		} else if (property.equals(Device.START_TRANS)) {
			container.set(Device.START_TRANS, Boolean.valueOf(text));
		} else if (property.equals(Device.STOP_TRANS)) {
			container.set(Device.STOP_TRANS, Boolean.valueOf(text));
		} else if (property.equals(Device.PROTOCOL)) {
			// The text must be an exact DeviceProtocol constant name.
			container.set(Device.PROTOCOL, DeviceProtocol.valueOf(text));
		}
	}

	private IPParameters readIPParameters(Element element) throws Address.AddressFormatException {
		// Info and qualifier are optional and become null when their attribute is absent. A
		// present but unknown name still throws.
		final IPParameters.IpSet info = element.hasAttribute(INFO)
				? IPParameters.IpSet.valueOf(element.getAttribute(INFO)) : null;
		final IPParameters.Qualifier qualifier = element.hasAttribute(QUALIFIER)
				? IPParameters.Qualifier.valueOf(element.getAttribute(QUALIFIER)) : null;
		// parseBoolean gives false when the attribute is missing or holds anything but "true" in
		// some letter case.
		final boolean conflict = Boolean.parseBoolean(element.getAttribute(CONFLICT));
		return new IPParameters(readIPAddress(element, ADDRESS), readIPAddress(element, MASK),
				readIPAddress(element, GATEWAY), qualifier, info, conflict);
	}

	private Address readIPAddress(Element parent, String tag) throws Address.AddressFormatException {
		final String text = getText(parent, tag);
		// An absent child yields a null address, but present text that cannot be parsed throws.
		return text == null ? null : Address.fromString(Address.AddressType.IP4, text);
	}

	private DHCPParameters readDHCPParameters(Element element) {
		// The qualifier and control are set only when present. The text fields are always passed,
		// as null when their element is absent.
		final DHCPParameters.Builder builder = new DHCPParameters.Builder();
		if (element.hasAttribute(QUALIFIER)) {
			builder.forQualifier(DHCPParameters.Qualifier.valueOf(element.getAttribute(QUALIFIER)));
		}
		builder.forHostName(getText(element, HOST_NAME));
		builder.forVendorInfo(getText(element, VENDOR_INFO));
		builder.forServerID(getText(element, SERVER_ID));
		builder.forParamList(getText(element, PARAM_LIST));
		builder.forClassID(getText(element, CLASS_ID));
		builder.forFQDN(getText(element, FQDN));
		builder.forUUIDBasedID(getText(element, UUID_ID));
		// The text must be an exact Control constant name, or valueOf throws
		// IllegalArgumentException.
		final String control = getText(element, CONTROL);
		if (control != null) {
			builder.forControl(DHCPParameters.Control.valueOf(control));
		}
		final Element clientID = getChild(element, CLIENT_ID);
		if (clientID != null) {
			// The id goes first, so that a MAC or station name mode set after it keeps the id, as
			// it was written.
			if (clientID.hasAttribute(ID)) {
				builder.forArbitraryID(clientID.getAttribute(ID));
			}
			// A mode that is neither value, or a missing one, leaves the builder's mode as the
			// arbitrary-id call left it, or untouched.
			final String mode = clientID.getAttribute(MODE);
			if (MODE_MAC.equals(mode)) {
				builder.forMACID();
			} else if (MODE_NAME.equals(mode)) {
				builder.forStationNameID();
			}
		}
		return builder.build();
	}

	/**
	 * @return the text of the first child element with the given name, or null if there is none
	 */
	private String getText(Element parent, String tag) {
		// Delegates to getChild, so only the first matching direct child counts. Deeper
		// descendants with the same name are not found.
		final Element child = getChild(parent, tag);
		return child == null ? null : child.getTextContent();
	}

	private Element getChild(Element parent, String tag) {
		// Returns the first direct child with an exactly equal tag name, or null when none
		// matches.
		for (Element child : getChildren(parent)) {
			if (tag.equals(child.getTagName())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * Only direct child elements, in document order; text between them is skipped.
	 */
	private List<Element> getChildren(Element parent) {
		final List<Element> children = new ArrayList<Element>();
		final NodeList nodes = parent.getChildNodes();
		// Keeps only element nodes, so text, comment and processing-instruction nodes between
		// elements are skipped.
		for (int i = 0; i < nodes.getLength(); ++i) {
			final Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				children.add((Element) node);
			}
		}
		return children;
	}
}
