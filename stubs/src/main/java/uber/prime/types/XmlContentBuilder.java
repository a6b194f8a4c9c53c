// Stand-in for the maker's utility library (uber.*): builds an XML document element by element.
package uber.prime.types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import uber.prime.utils.DateUtil;
import uber.prime.utils.W3CUtils;

public final class XmlContentBuilder {
	private final Document document = W3CUtils.getDocumentBuilder().newDocument();

	/** Creates the document element; an empty prefix puts the namespace as the default one. */
	public XElement createRoot(final String prefix, final String namespaceURI, final String localName) {
		final String qName = prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
		final Element root = namespaceURI == null || namespaceURI.isEmpty()
			? document.createElement(localName)
			: document.createElementNS(namespaceURI, qName);
		document.appendChild(root);
		return new XElement(root);
	}

	public XmlContent build() {
		return new XmlContent(W3CUtils.toStringSilent(document.getDocumentElement(), true, true));
	}

	public static final class XElement {
		private final Element element;

		XElement(final Element element) {
			this.element = element;
		}

		/** Calendars are written as XML date-times, other values as their text. */
		public XElement addAttribute(final String name, final Object value) {
			if (value instanceof java.util.Calendar) {
				element.setAttribute(name, DateUtil.formatXML((java.util.Calendar) value));
			} else if (value != null) {
				element.setAttribute(name, String.valueOf(value));
			}
			return this;
		}

		/** Adds a child in the same namespace as this element. */
		public XElement addElement(final String localName) {
			final Document doc = element.getOwnerDocument();
			final String ns = element.getNamespaceURI();
			final String prefix = element.getPrefix();
			final Element child = ns == null ? doc.createElement(localName)
				: doc.createElementNS(ns, prefix == null ? localName : prefix + ":" + localName);
			element.appendChild(child);
			return new XElement(child);
		}

		public XElement setText(final String text) {
			element.setTextContent(text);
			return this;
		}

		public Element getElement() {
			return element;
		}
	}
}
