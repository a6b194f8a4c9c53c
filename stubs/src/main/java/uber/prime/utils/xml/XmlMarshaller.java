// Stand-in for the maker's utility library (uber.*): writes an object's Jaxb-annotated fields as XML.
package uber.prime.utils.xml;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.XmlContent;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.jaxb.JaxbMapAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleMapAnnotation;

/**
 * The object becomes an element named by its class's JaxbElement, in that namespace. Attribute
 * fields become attributes (unqualified unless the annotation names a namespace); element fields
 * become child elements in the parent's namespace, ordered by ordinal. Lists write one element per
 * item; maps write a wrapper element holding the values (JaxbMapAnnotation) or entry elements with
 * key and value attributes (JaxbSimpleMapAnnotation).
 */
public class XmlMarshaller {

	public XmlContent marshall(final Object object) {
		return new XmlContent(W3CUtils.toStringSilent(toElement(object), true, true));
	}

	/** The object as the document element of a new document. */
	public Element toElement(final Object object) {
		final Document doc = W3CUtils.getDocumentBuilder().newDocument();
		final String ns = XmlMapping.namespaceURI(object.getClass());
		final Element root = createElement(doc, ns, XmlMapping.elementName(object.getClass()));
		doc.appendChild(root);
		write(object, root);
		return root;
	}

	/** Writes the object's mapped fields into the given element. */
	public void write(final Object object, final Element element) {
		for (final Field f : XmlMapping.attributeFields(object.getClass())) {
			writeAttribute(object, f, element);
		}
		for (final Field f : XmlMapping.elementFields(object.getClass())) {
			final Object value = XmlMapping.get(f, object);
			if (f.isAnnotationPresent(JaxbElementObjectAnnotation.class)) {
				writeObject(f, f.getAnnotation(JaxbElementObjectAnnotation.class), value, element);
			} else if (f.isAnnotationPresent(JaxbElementStringAnnotation.class)) {
				writeString(f, f.getAnnotation(JaxbElementStringAnnotation.class), value, element);
			} else if (f.isAnnotationPresent(JaxbListAnnotation.class)) {
				writeList(f, f.getAnnotation(JaxbListAnnotation.class), (Collection<?>) value, element);
			} else if (f.isAnnotationPresent(JaxbMapAnnotation.class)) {
				writeMap(f.getAnnotation(JaxbMapAnnotation.class), (Map<?, ?>) value, element);
			} else if (f.isAnnotationPresent(JaxbSimpleListAnnotation.class)) {
				writeSimpleList(f.getAnnotation(JaxbSimpleListAnnotation.class), (Collection<?>) value, element);
			} else if (f.isAnnotationPresent(JaxbSimpleMapAnnotation.class)) {
				writeSimpleMap(f.getAnnotation(JaxbSimpleMapAnnotation.class), (Map<?, ?>) value, element);
			}
		}
	}

	private void writeAttribute(final Object object, final Field f, final Element element) {
		final JaxbElementAttributeAnnotation a = f.getAnnotation(JaxbElementAttributeAnnotation.class);
		final String name = a.name().isEmpty() ? f.getName() : a.name();
		final String text = XmlMapping.toText(XmlMapping.get(f, object), a.factory());
		if (text == null) {
			if (a.required()) {
				throw new UberRuntimeException("Required attribute %s of %s is null", name, object.getClass().getName());
			}
			return;
		}
		if (XmlMapping.isUnqualified(a.namespaceURI())) {
			element.setAttribute(name, text);
		} else {
			element.setAttributeNS(a.namespaceURI(), prefixFor(element, a.namespaceURI()) + ":" + name, text);
		}
	}

	private void writeObject(final Field f, final JaxbElementObjectAnnotation a, final Object value, final Element parent) {
		if (value == null || (a.ignoreIfEmpty() && XmlMapping.isEmpty(value))) {
			if (value == null && a.required()) {
				throw new UberRuntimeException("Required element %s is null", f);
			}
			return;
		}
		final String name = !a.name().isEmpty() ? a.name()
			: value.getClass().isAnnotationPresent(uber.prime.utils.jaxb.JaxbElement.class) ? XmlMapping.elementName(value.getClass()) : f.getName();
		writeChild(name, value, parent);
	}

	private void writeChild(final String name, final Object value, final Element parent) {
		final Element child = createElement(parent.getOwnerDocument(), parent.getNamespaceURI(), name);
		parent.appendChild(child);
		if (XmlMapping.isSimple(value.getClass())) {
			child.setTextContent(XmlMapping.toText(value, null));
		} else {
			write(value, child);
		}
	}

	private void writeString(final Field f, final JaxbElementStringAnnotation a, final Object value, final Element parent) {
		final String text = XmlMapping.toText(value, null);
		if (text == null || (a.ignoreIfEmpty() && text.isEmpty())) {
			if (text == null && a.required()) {
				throw new UberRuntimeException("Required element %s is null", f);
			}
			return;
		}
		final Element child = createElement(parent.getOwnerDocument(), parent.getNamespaceURI(), a.name().isEmpty() ? f.getName() : a.name());
		child.setTextContent(text);
		parent.appendChild(child);
	}

	private void writeList(final Field f, final JaxbListAnnotation a, final Collection<?> items, final Element parent) {
		if (items == null) {
			return;
		}
		for (final Object item : items) {
			if (item == null) {
				continue;
			}
			if (item instanceof Node) {
				// DOM content that a type keeps as it was read is written back as it is.
				parent.appendChild(dropIndentation(parent.getOwnerDocument().importNode((Node) item, true)));
				continue;
			}
			JaxbElementObjectAnnotation best = null;
			for (final JaxbElementObjectAnnotation c : a.compositeTypes()) {
				final Class<?> t = c.type() == Object.class ? XmlMapping.typeArgument(f, 0) : c.type();
				if (t.isInstance(item) && (best == null || best.type().isAssignableFrom(t))) {
					best = c;
				}
			}
			if (best == null) {
				throw new UberRuntimeException("%s has no element name for %s", f, item.getClass().getName());
			}
			final Class<?> named = best.type() == Object.class ? item.getClass() : best.type();
			writeChild(best.name().isEmpty() ? XmlMapping.elementName(named) : best.name(), item, parent);
		}
	}

	private void writeMap(final JaxbMapAnnotation a, final Map<?, ?> map, final Element parent) {
		if (map == null) {
			return;
		}
		final String ns = XmlMapping.isUnqualified(a.namespaceURI()) ? parent.getNamespaceURI() : a.namespaceURI();
		final Element wrapper = createElement(parent.getOwnerDocument(), ns, a.name());
		parent.appendChild(wrapper);
		for (final Object value : map.values()) {
			if (value != null) {
				writeChild(XmlMapping.elementName(a.valueType()), value, wrapper);
			}
		}
	}

	private void writeSimpleList(final JaxbSimpleListAnnotation a, final Collection<?> items, final Element parent) {
		if (items == null) {
			return;
		}
		for (final Object item : items) {
			if (item != null) {
				final Element child = createElement(parent.getOwnerDocument(), parent.getNamespaceURI(), a.name());
				child.setTextContent(XmlMapping.toText(item, null));
				parent.appendChild(child);
			}
		}
	}

	private void writeSimpleMap(final JaxbSimpleMapAnnotation a, final Map<?, ?> map, final Element parent) {
		if (map == null) {
			return;
		}
		final Element wrapper = createElement(parent.getOwnerDocument(), parent.getNamespaceURI(), a.name());
		parent.appendChild(wrapper);
		for (final Map.Entry<?, ?> e : map.entrySet()) {
			final Element entry = createElement(parent.getOwnerDocument(), parent.getNamespaceURI(), "entry");
			entry.setAttribute("key", XmlMapping.toText(e.getKey(), null));
			if (e.getValue() != null) {
				entry.setAttribute("value", XmlMapping.toText(e.getValue(), null));
			}
			wrapper.appendChild(entry);
		}
	}

	private static Element createElement(final Document doc, final String ns, final String name) {
		return ns == null || ns.isEmpty() ? doc.createElement(name) : doc.createElementNS(ns, name);
	}

	private static String prefixFor(final Element element, final String ns) {
		final Element root = element.getOwnerDocument().getDocumentElement();
		final String existing = root.lookupPrefix(ns);
		if (existing != null) {
			return existing;
		}
		int i = 1;
		while (root.hasAttributeNS(XmlMapping.XMLNS, "ns" + i)) {
			i++;
		}
		root.setAttributeNS(XmlMapping.XMLNS, "xmlns:ns" + i, ns);
		return "ns" + i;
	}

	/** Removes the white space between elements that the node was read with; the output is indented anew. */
	private static Node dropIndentation(final Node node) {
		Node child = node.getFirstChild();
		while (child != null) {
			final Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().trim().isEmpty()) {
				node.removeChild(child);
			} else {
				dropIndentation(child);
			}
			child = next;
		}
		return node;
	}
}
