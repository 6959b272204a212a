/*
 * Reads a batch XML file and turns each tns:set element into a BatchRequest.Request appended to
 * the caller's list. Each set is keyed by the MAC address in its target attribute. It carries a
 * Filter with the station name, persistent IP parameters and device role, each added only when its
 * child element is present and valid. Invalid parts are logged as warnings and skipped. I/O,
 * parser configuration and XML errors are logged as severe and stop the file, but requests already
 * appended stay in the list.
 */
package eu.ixdavia.pnctrl.app;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.BatchRequest;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.NamesPatternValidator;
import eu.ixdavia.pnctrl.model.PatternMatch;
import eu.ixdavia.pnctrl.model.PatternValidator;
import eu.ixdavia.pnctrl.model.RequestParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public final class RequestParserImpl implements RequestParser {

	/**
	 * A shared validator for station names. A check result with code 0 means the name is accepted.
	 */
	private static final PatternValidator NAME_VALIDATOR = 
			new NamesPatternValidator(NamesPatternValidator.Type.NAME_OF_STATION);
	
	private final Logger logger = Application.getLogger(getClass().getPackage().getName());

	public RequestParserImpl() {
	}

	@Override
	public void parse(String path, List<BatchRequest.Request> appendable) {
		final File file = new File(path);
		try {
			final InputStream stream
					= new FileInputStream(file);
			try {
				final DocumentBuilderFactory dbFactory 
						= DocumentBuilderFactory.newInstance();
				// external entities and DTDs are not resolved
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				// setFeature throws ParserConfigurationException if the factory cannot support a
				// feature, which ends in the matching catch below.
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				dbFactory.setXIncludeAware(false);
				dbFactory.setExpandEntityReferences(false);
				final DocumentBuilder builder = dbFactory.newDocumentBuilder();

				final Document document = builder.parse(stream);
				document.getDocumentElement().normalize();

				// The factory is not namespace-aware by default, so elements are matched by the
				// literal name "tns:set", at any depth and in document order.
				final NodeList requests = document.getElementsByTagName("tns:set"); //$NON-NLS-1$
				for (int i=0; i<requests.getLength(); ++i) {
					Node node = requests.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						parse((Element)node, appendable);
					}
				}
			} finally {
				// The finally block closes the file stream whether or not parsing succeeds.
				stream.close();
			}
		} catch (IOException exc) {
			logger.severe(Messages.getString("requestParserImpl1")+path+Messages.getString("requestParserImpl2")+ //$NON-NLS-1$ //$NON-NLS-2$
					exc.getMessage());
		} catch (ParserConfigurationException exc) {
			logger.severe(Messages.getString("requestParserImpl3")+path+Messages.getString("requestParserImpl4")+ //$NON-NLS-1$ //$NON-NLS-2$
					exc.getMessage());
		} catch (SAXException exc) {
			logger.severe(Messages.getString("requestParserImpl5")+path+Messages.getString("requestParserImpl6")+ //$NON-NLS-1$ //$NON-NLS-2$
					exc.getMessage());
		}
	}

	private void parse(Element element, List<BatchRequest.Request> appendable) {
		// getAttribute returns an empty string for a missing attribute, so the isEmpty test covers
		// that case.
		final String target = element.getAttribute("target"); //$NON-NLS-1$
		String tmp;
		if (target!=null && !target.isEmpty()) {
			final Address address = readMACAddress(target);
			PatternMatch match;
			final Filter filter = new Filter();

			// An unreadable MAC drops the whole set, before any child element is read.
			if (address==null) {
				logger.warning(Messages.getString("requestParserImpl9")); //$NON-NLS-1$
				return;
			}

			tmp = readStringElement(element, "tns:stationName"); //$NON-NLS-1$
			if (tmp!=null) {
				// A name the validator rejects is logged with the validator's message, and the set
				// goes on without a station name.
				match = NAME_VALIDATOR.check(tmp);
				if (match.getCode()==0) {
					filter.set(Device.STATIONNAME, tmp);
				} else {
					logger.warning(Messages.getString("requestParserImpl11")+match.getMessage()); //$NON-NLS-1$
				}
			}

			NodeList list;

			// getElementsByTagName searches all descendants, and only the first match is used.
			list = element.getElementsByTagName("tns:IP"); //$NON-NLS-1$
			if (list.getLength()>0 && list.item(0).getNodeType()==Node.ELEMENT_NODE) {
				final Element ipNode = (Element)list.item(0);
				final Address ipAddr = readIPAddress(readStringElement(ipNode, "tns:address")); //$NON-NLS-1$
				final Address mask = readIPAddress(readStringElement(ipNode, "tns:mask")); //$NON-NLS-1$
				final Address gate = readIPAddress(readStringElement(ipNode, "tns:gateway")); //$NON-NLS-1$
				// All three addresses must parse; one missing or malformed value drops the IP
				// settings for this set.
				if (ipAddr!=null && mask!=null && gate!=null) {
					final IPParameters params = new IPParameters(
							ipAddr, mask, gate, IPParameters.Qualifier.PERSIST);
					filter.set(Device.IPPARAM, params, Filter.SetQualifier.PERSIST);
				} else {
					logger.warning(Messages.getString("requestParserImpl16")); //$NON-NLS-1$
				}
			}

			list = element.getElementsByTagName("tns:role"); //$NON-NLS-1$
			if (list.getLength()>0 && list.item(0).getNodeType()==Node.ELEMENT_NODE) {
				final Element roleNode = (Element)list.item(0);
				// If tns:role is present but none of its flags is true, an empty role set is still
				// stored in the filter.
				final EnumSet<Device.DeviceRole> role = EnumSet.noneOf(Device.DeviceRole.class);

				if (readBoolElement(roleNode, "tns:controller")) //$NON-NLS-1$
					role.add(Device.DeviceRole.CONTROLLER);
				if (readBoolElement(roleNode, "tns:device")) //$NON-NLS-1$
					role.add(Device.DeviceRole.DEVICE);
				if (readBoolElement(roleNode, "tns:multidevice")) //$NON-NLS-1$
					role.add(Device.DeviceRole.MULTIDEVICE);
				if (readBoolElement(roleNode, "tns:supervisor")) //$NON-NLS-1$
					role.add(Device.DeviceRole.SUPERVISOR);

				filter.set(Device.DEVICEROLE, role, Filter.SetQualifier.PERSIST);
			}

			// A set with no accepted property produces no request.
			if (filter.getProperties().size()>0) {
				appendable.add(new BatchRequest.Request(address, filter));
			} else {
				logger.warning(Messages.getString("requestParserImpl17")); //$NON-NLS-1$
			}
		} else {
			logger.warning(Messages.getString("requestParserImpl8")); //$NON-NLS-1$
		}
	}

	/**
	 * Expects six colon-separated hex groups, e.g. "00:1B:1B:0A:0B:0C". A group outside one byte,
	 * such as "1FF", gives null.
	 */
	private Address readMACAddress(String addressString) {
		// split drops trailing empty strings, so "00:11:22:33:44:55:" still gives six segments and
		// is accepted.
		final String[] segments = addressString.split(":"); //$NON-NLS-1$
		if (segments.length==6) {
			final byte[] bytes = new byte[6];
			try {
				for (int i=0; i<segments.length; ++i) {
					final int value = Integer.parseInt(segments[i], 16);
					// parseInt accepts a sign, so "-1" parses but is rejected by this range check.
					if (value<0 || value>0xFF) return null;
					bytes[i] = (byte)value;
				}
			} catch (NumberFormatException exc) {
				return null;
			}
			return new Address(Address.AddressType.MAC, bytes);
		} else return null;
	}

	private Address readIPAddress(String addressString) {
		if (addressString==null) return null;
		final String[] segments = addressString.split("\\."); //$NON-NLS-1$
		if (segments.length==4) {
			final byte[] bytes = new byte[4];
			try {
				for (int i=0; i<segments.length; ++i) {
					final int value = Integer.parseInt(segments[i], 10);
					if (value<0 || value>0xFF) return null;
					// The cast keeps the low eight bits, so 200 is stored as byte -56.
					bytes[i] = (byte)value;
				}
			} catch (NumberFormatException exc) {
				return null;
			}
			return new Address(Address.AddressType.IP4, bytes);
		} else return null;
	}

	private String readStringElement(Element parent, String name) {
		final NodeList list = parent.getElementsByTagName(name);
		if (list.getLength()>0) {
			return list.item(0).getTextContent();
		} else {
			return null;
		}
	}

	private boolean readBoolElement(Element parent, String name) {
		String tmp;
		final NodeList list = parent.getElementsByTagName(name);
		if (list.getLength()>0) {
			tmp = list.item(0).getTextContent();
			if (tmp!=null) {
				// The match ignores case, so "TRUE" counts. Any other text, such as "1" or "true "
				// with a trailing space, reads as false.
				tmp = tmp.toLowerCase();
				return tmp.equals("true"); //$NON-NLS-1$
			}
		}
		return false;
	}

}
