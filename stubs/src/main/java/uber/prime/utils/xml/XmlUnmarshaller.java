// Stand-in for the maker's utility library (uber.*): fills an object's Jaxb-annotated fields from XML, the reverse of XmlMarshaller.
package uber.prime.utils.xml;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.jaxb.JaxbMapAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleMapAnnotation;

/**
 * Elements and attributes are matched by local name. A missing attribute or element that is
 * required fails; otherwise its defaultValue is set, and without one the field keeps its value.
 * Nested objects are created through their ClassUtil.NewInstanceConstructor taking (Element) or
 * (Element, boolean validate), else a constructor taking (Element), else a no-argument
 * constructor followed by unmarshalling.
 */
public class XmlUnmarshaller {
	private final boolean validate;

	public XmlUnmarshaller() {
		this(true);
	}

	/** validate: checks the element name against the type's JaxbElement name where it asks for it. */
	public XmlUnmarshaller(final boolean validate) {
		this.validate = validate;
	}

	public void unmarshall(final Object target, final Element element) {
		final JaxbElement je = target.getClass().getAnnotation(JaxbElement.class);
		if (validate && je != null && je.validateName() && !je.name().equals(localName(element))) {
			throw new UberRuntimeException("Expected <%s> but got <%s>", je.name(), localName(element));
		}
		for (final Field f : XmlMapping.attributeFields(target.getClass())) {
			readAttribute(target, f, element);
		}
		for (final Field f : XmlMapping.elementFields(target.getClass())) {
			if (f.isAnnotationPresent(JaxbElementObjectAnnotation.class)) {
				readObject(target, f, f.getAnnotation(JaxbElementObjectAnnotation.class), element);
			} else if (f.isAnnotationPresent(JaxbElementStringAnnotation.class)) {
				readString(target, f, f.getAnnotation(JaxbElementStringAnnotation.class), element);
			} else if (f.isAnnotationPresent(JaxbListAnnotation.class)) {
				readList(target, f, f.getAnnotation(JaxbListAnnotation.class), element);
			} else if (f.isAnnotationPresent(JaxbMapAnnotation.class)) {
				readMap(target, f, f.getAnnotation(JaxbMapAnnotation.class), element);
			} else if (f.isAnnotationPresent(JaxbSimpleListAnnotation.class)) {
				readSimpleList(target, f, f.getAnnotation(JaxbSimpleListAnnotation.class), element);
			} else if (f.isAnnotationPresent(JaxbSimpleMapAnnotation.class)) {
				readSimpleMap(target, f, f.getAnnotation(JaxbSimpleMapAnnotation.class), element);
			}
		}
	}

	/** A new instance of type read from the element. */
	public <T> T newInstance(final Class<T> type, final Element element) {
		try {
			Constructor<?> plain = null;
			Constructor<?> noArg = null;
			for (final Constructor<?> c : type.getDeclaredConstructors()) {
				final Class<?>[] p = c.getParameterTypes();
				final boolean marked = c.isAnnotationPresent(ClassUtil.NewInstanceConstructor.class);
				if (p.length == 1 && p[0].isAssignableFrom(Element.class)) {
					if (marked) {
						return type.cast(construct(c, element));
					}
					plain = c;
				} else if (p.length == 2 && p[0].isAssignableFrom(Element.class) && p[1] == boolean.class && marked) {
					return type.cast(construct(c, element, validate));
				} else if (p.length == 0) {
					noArg = c;
				}
			}
			if (plain != null) {
				return type.cast(construct(plain, element));
			}
			if (noArg != null) {
				final T obj = type.cast(construct(noArg));
				unmarshall(obj, element);
				return obj;
			}
		} catch (final ReflectiveOperationException e) {
			final Throwable cause = e.getCause() != null ? e.getCause() : e;
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new UberRuntimeException(cause, "Unable to create %s from <%s>", type.getName(), localName(element));
		}
		throw new UberRuntimeException("%s has no constructor to read <%s>", type.getName(), localName(element));
	}

	private static Object construct(final Constructor<?> c, final Object... args) throws ReflectiveOperationException {
		c.setAccessible(true);
		return c.newInstance(args);
	}

	private void readAttribute(final Object target, final Field f, final Element element) {
		final JaxbElementAttributeAnnotation a = f.getAnnotation(JaxbElementAttributeAnnotation.class);
		final String name = a.name().isEmpty() ? f.getName() : a.name();
		final String text = W3CUtils.getAttribute(element, name);
		if (text != null) {
			XmlMapping.set(f, target, convert(text, f, a.factory(), name));
		} else if (a.required()) {
			throw new UberRuntimeException("<%s> is missing the required attribute %s", localName(element), name);
		} else if (!JaxbElementAttributeAnnotation.NO_DEFAULT.equals(a.defaultValue())) {
			setDefault(target, f, a.defaultValue(), a.factory());
		}
	}

	private void readObject(final Object target, final Field f, final JaxbElementObjectAnnotation a, final Element element) {
		final Class<?> type = a.type() != Object.class ? a.type() : f.getType();
		final String name = !a.name().isEmpty() ? a.name()
			: type.isAnnotationPresent(JaxbElement.class) ? XmlMapping.elementName(type) : f.getName();
		final Element child = W3CUtils.getChild(element, name);
		if (child == null) {
			if (a.required()) {
				throw new UberRuntimeException("<%s> is missing the required element <%s>", localName(element), name);
			}
			return;
		}
		XmlMapping.set(f, target, read(type, child, f));
	}

	private Object read(final Class<?> type, final Element child, final Field f) {
		if (XmlMapping.isSimple(type)) {
			try {
				return XmlMapping.fromText(child.getTextContent(), type, null);
			} catch (final RuntimeException e) {
				throw new UberRuntimeException(e, "Bad value in <%s> for %s", localName(child), f);
			}
		}
		return newInstance(type, child);
	}

	private void readString(final Object target, final Field f, final JaxbElementStringAnnotation a, final Element element) {
		final String name = a.name().isEmpty() ? f.getName() : a.name();
		final Element child = W3CUtils.getChild(element, name);
		if (child == null) {
			if (a.required()) {
				throw new UberRuntimeException("<%s> is missing the required element <%s>", localName(element), name);
			} else if (!JaxbElementAttributeAnnotation.NO_DEFAULT.equals(a.defaultValue())) {
				setDefault(target, f, a.defaultValue(), null);
			}
			return;
		}
		final String text = a.trim() ? child.getTextContent().trim() : child.getTextContent();
		XmlMapping.set(f, target, convert(text, f, null, name));
	}

	private void readList(final Object target, final Field f, final JaxbListAnnotation a, final Element element) {
		final List<Object> items = new ArrayList<>();
		for (final Element child : W3CUtils.getAllChildElements(element)) {
			for (final JaxbElementObjectAnnotation c : a.compositeTypes()) {
				final Class<?> type = c.type() != Object.class ? c.type() : XmlMapping.typeArgument(f, 0);
				final String name = c.name().isEmpty() ? XmlMapping.elementName(type) : c.name();
				if (name.equals(localName(child))) {
					items.add(read(type, child, f));
					break;
				}
			}
		}
		fill(target, f, items);
	}

	private void readSimpleList(final Object target, final Field f, final JaxbSimpleListAnnotation a, final Element element) {
		final Class<?> type = a.valueType();
		final List<Object> items = new ArrayList<>();
		for (final Element child : W3CUtils.getAllChildElements(element)) {
			if (a.name().equals(localName(child))) {
				items.add(XmlMapping.fromText(child.getTextContent(), type, null));
			}
		}
		fill(target, f, items);
	}

	@SuppressWarnings("unchecked")
	private static void fill(final Object target, final Field f, final List<Object> items) {
		final Object current = XmlMapping.get(f, target);
		if (current instanceof Collection) {
			try {
				((Collection<Object>) current).clear();
				((Collection<Object>) current).addAll(items);
				return;
			} catch (final UnsupportedOperationException e) {
				// read-only collection: replaced below
			}
		}
		XmlMapping.set(f, target, items);
	}

	private void readMap(final Object target, final Field f, final JaxbMapAnnotation a, final Element element) {
		final Element wrapper = W3CUtils.getChild(element, a.name());
		if (wrapper == null) {
			return;
		}
		final Map<Object, Object> values = new LinkedHashMap<>();
		try {
			final Method keyMethod = a.valueType().getDeclaredMethod(a.keyMethod());
			keyMethod.setAccessible(true);
			for (final Element child : W3CUtils.getAllChildElements(wrapper)) {
				final Object value = read(a.valueType(), child, f);
				values.put(keyMethod.invoke(value), value);
			}
		} catch (final ReflectiveOperationException e) {
			throw new UberRuntimeException(e, "Unable to key <%s> entries with %s", a.name(), a.keyMethod());
		}
		putAll(target, f, values);
	}

	private void readSimpleMap(final Object target, final Field f, final JaxbSimpleMapAnnotation a, final Element element) {
		final Element wrapper = W3CUtils.getChild(element, a.name());
		if (wrapper == null) {
			return;
		}
		final Map<Object, Object> values = new LinkedHashMap<>();
		for (final Element entry : W3CUtils.getAllChildElements(wrapper)) {
			values.put(W3CUtils.getAttribute(entry, "key"), W3CUtils.getAttribute(entry, "value"));
		}
		putAll(target, f, values);
	}

	@SuppressWarnings("unchecked")
	private static void putAll(final Object target, final Field f, final Map<Object, Object> values) {
		final Object current = XmlMapping.get(f, target);
		if (current instanceof Map) {
			try {
				((Map<Object, Object>) current).clear();
				((Map<Object, Object>) current).putAll(values);
				return;
			} catch (final UnsupportedOperationException e) {
				// read-only map: replaced below
			}
		}
		XmlMapping.set(f, target, values);
	}

	private static void setDefault(final Object target, final Field f, final String text, final Class<?> factory) {
		if (text.isEmpty() && f.getType() != String.class) {
			if (!f.getType().isPrimitive()) {
				XmlMapping.set(f, target, null);
			}
			return;
		}
		XmlMapping.set(f, target, convert(text, f, factory, f.getName()));
	}

	private static Object convert(final String text, final Field f, final Class<?> factory, final String name) {
		try {
			return XmlMapping.fromText(text, f.getType(), factory);
		} catch (final RuntimeException e) {
			throw new UberRuntimeException(e, "Bad value '%s' for %s (%s)", text, name, f);
		}
	}

	private static String localName(final Element e) {
		return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
	}
}
