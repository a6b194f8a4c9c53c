// Stand-in for the maker's utility library (uber.*): parsing, walking and writing W3C DOM documents.
package uber.prime.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import uber.prime.exceptions.UberException;
import uber.prime.types.XmlContent;

public final class W3CUtils {
	private W3CUtils() {
	}

	public static class W3CUtilsException extends UberException {
		private static final long serialVersionUID = 1L;

		public W3CUtilsException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	/** A new namespace-aware builder; external entities are not resolved. */
	public static DocumentBuilder getDocumentBuilder() {
		try {
			final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return f.newDocumentBuilder();
		} catch (final ParserConfigurationException e) {
			throw new IllegalStateException("No XML parser", e);
		}
	}

	public static Document parse(final InputStream is) throws W3CUtilsException {
		try {
			return getDocumentBuilder().parse(is);
		} catch (final SAXException | IOException e) {
			throw new W3CUtilsException(e, "Unable to parse XML: %s", e.getMessage());
		}
	}

	public static Document parse(final File file) throws W3CUtilsException {
		try {
			return getDocumentBuilder().parse(file);
		} catch (final SAXException | IOException e) {
			throw new W3CUtilsException(e, "Unable to parse %s: %s", file, e.getMessage());
		}
	}

	public static Document parse(final XmlContent content) throws W3CUtilsException {
		return parse(content.openInputStream());
	}

	/** A deep copy of the element as the document element of a new document. */
	public static Element cloneElement(final Element element) {
		final Document doc = getDocumentBuilder().newDocument();
		final Element copy = (Element) doc.importNode(element, true);
		doc.appendChild(copy);
		return copy;
	}

	public static List<Element> getAllChildElements(final Element element) {
		final List<Element> result = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				result.add((Element) n);
			}
		}
		return result;
	}

	public static Iterable<Element> toElementIterator(final Element element) {
		return getAllChildElements(element);
	}

	public static Iterable<Attr> toAttributeIterator(final Element element) {
		final List<Attr> result = new ArrayList<>();
		final NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			result.add((Attr) map.item(i));
		}
		return result;
	}

	/** The first child element with the given (local) name, or null. */
	public static Element getChild(final Element element, final String name) {
		for (final Element child : getAllChildElements(element)) {
			if (name.equals(localName(child))) {
				return child;
			}
		}
		return null;
	}

	/** The first child node of the given node type (typed as the caller expects, e.g. Element), or null. */
	@SuppressWarnings("unchecked")
	public static <T extends Node> T getFirstChild(final Element element, final short nodeType) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == nodeType) {
				return (T) n;
			}
		}
		return null;
	}

	/** The attribute value (by local name, any namespace), or null when absent. */
	public static String getAttribute(final Element element, final String name) {
		if (element.hasAttribute(name)) {
			return element.getAttribute(name);
		}
		final NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); i++) {
			final Node a = map.item(i);
			if (name.equals(a.getLocalName())) {
				return a.getNodeValue();
			}
		}
		return null;
	}

	public static String getAttribute(final Element element, final String name, final String defaultValue) {
		final String value = getAttribute(element, name);
		return value == null ? defaultValue : value;
	}

	public static boolean getAttribute(final Element element, final String name, final boolean defaultValue) {
		final String value = getAttribute(element, name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static void addAttribute(final Element element, final String namespaceURI, final String prefix, final String name, final long value) {
		addAttribute(element, namespaceURI, prefix, name, Long.toString(value));
	}

	public static void addAttribute(final Element element, final String namespaceURI, final String prefix, final String name, final String value) {
		if (namespaceURI == null || namespaceURI.isEmpty()) {
			element.setAttribute(name, value);
		} else {
			element.setAttributeNS(namespaceURI, prefix == null || prefix.isEmpty() ? name : prefix + ":" + name, value);
		}
	}

	public static String toStringSilent(final Element element) {
		return toStringSilent(element, false, false);
	}

	/** The element as text; on failure the error text. */
	public static String toStringSilent(final Element element, final boolean indent, final boolean declaration) {
		try {
			final Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			if (indent) {
				t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			}
			final StringWriter w = new StringWriter();
			t.transform(new DOMSource(element), new StreamResult(w));
			final String text = w.toString();
			final int end = text.startsWith("<?xml") ? text.indexOf("?>") + 2 : -1;
			if (end > 1 && end < text.length() && text.charAt(end) != '\n' && text.charAt(end) != '\r') {
				return text.substring(0, end) + System.lineSeparator() + text.substring(end);
			}
			return text;
		} catch (final TransformerException e) {
			return "Unable to write XML: " + e.getMessage();
		}
	}

	static String localName(final Node node) {
		return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
	}
}
