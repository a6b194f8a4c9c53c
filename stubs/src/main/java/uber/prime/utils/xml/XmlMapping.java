// Stand-in for the maker's utility library (uber.*): the field discovery and text conversion shared by XmlMarshaller and XmlUnmarshaller.
package uber.prime.utils.xml;

import java.io.File;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.GUID;
import uber.prime.types.StringType;
import uber.prime.types.UberCollection;
import uber.prime.types.UberDuration;
import uber.prime.utils.DateUtil;
import uber.prime.utils.UrlUtil;
import uber.prime.utils.jaxb.JaxbAttributeFactory;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbElementStringAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.jaxb.JaxbMapAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;
import uber.prime.utils.jaxb.JaxbSimpleMapAnnotation;
import uber.prime.utils.jaxb.JaxbTransient;

final class XmlMapping {
	static final String XMLNS = "http://www.w3.org/2000/xmlns/";

	private static final List<Class<? extends Annotation>> ELEMENT_KINDS = Arrays.asList(
		JaxbElementObjectAnnotation.class, JaxbElementStringAnnotation.class, JaxbListAnnotation.class,
		JaxbMapAnnotation.class, JaxbSimpleListAnnotation.class, JaxbSimpleMapAnnotation.class);

	private XmlMapping() {
	}

	/** The element name a class maps to: its JaxbElement name, or its simple name in lower-hyphen form. */
	static String elementName(final Class<?> clazz) {
		final JaxbElement je = clazz.getAnnotation(JaxbElement.class);
		if (je != null && !je.name().isEmpty()) {
			return je.name();
		}
		return clazz.getSimpleName().replaceAll("([a-z0-9])([A-Z])", "$1-$2").toLowerCase(Locale.ROOT);
	}

	static String namespaceURI(final Class<?> clazz) {
		final JaxbElement je = clazz.getAnnotation(JaxbElement.class);
		return je == null || isUnqualified(je.namespaceURI()) ? "" : je.namespaceURI();
	}

	static boolean isUnqualified(final String ns) {
		return ns == null || ns.isEmpty() || ns.startsWith("##");
	}

	/** Mapped attribute fields, superclass fields first. */
	static List<Field> attributeFields(final Class<?> clazz) {
		final List<Field> result = new ArrayList<>();
		for (final Field f : mappedFields(clazz)) {
			if (f.isAnnotationPresent(JaxbElementAttributeAnnotation.class)) {
				result.add(f);
			}
		}
		return result;
	}

	/** Mapped child element fields, ordered by ordinal, then superclass fields first, then declaration. */
	static List<Field> elementFields(final Class<?> clazz) {
		final List<Field> result = new ArrayList<>();
		for (final Field f : mappedFields(clazz)) {
			if (ordinal(f) != Integer.MIN_VALUE) {
				result.add(f);
			}
		}
		result.sort(Comparator.comparingInt(XmlMapping::ordinal));
		return result;
	}

	private static int ordinal(final Field f) {
		if (f.isAnnotationPresent(JaxbElementObjectAnnotation.class)) {
			return f.getAnnotation(JaxbElementObjectAnnotation.class).ordinal();
		} else if (f.isAnnotationPresent(JaxbElementStringAnnotation.class)) {
			return f.getAnnotation(JaxbElementStringAnnotation.class).ordinal();
		} else if (f.isAnnotationPresent(JaxbListAnnotation.class)) {
			return f.getAnnotation(JaxbListAnnotation.class).ordinal();
		} else if (f.isAnnotationPresent(JaxbMapAnnotation.class)) {
			return f.getAnnotation(JaxbMapAnnotation.class).ordinal();
		} else if (f.isAnnotationPresent(JaxbSimpleListAnnotation.class)) {
			return f.getAnnotation(JaxbSimpleListAnnotation.class).ordinal();
		} else if (f.isAnnotationPresent(JaxbSimpleMapAnnotation.class)) {
			return f.getAnnotation(JaxbSimpleMapAnnotation.class).ordinal();
		}
		return Integer.MIN_VALUE;
	}

	private static List<Field> mappedFields(final Class<?> clazz) {
		final List<Class<?>> chain = new ArrayList<>();
		final Set<String> transients = new HashSet<>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
			final JaxbElement je = c.getAnnotation(JaxbElement.class);
			if (je != null) {
				transients.addAll(Arrays.asList(je.transientFields()));
			}
		}
		final List<Field> result = new ArrayList<>();
		for (final Class<?> c : chain) {
			for (final Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(JaxbTransient.class)
					|| transients.contains(f.getName()) || !isMapped(f)) {
					continue;
				}
				f.setAccessible(true);
				result.add(f);
			}
		}
		return result;
	}

	private static boolean isMapped(final Field f) {
		if (f.isAnnotationPresent(JaxbElementAttributeAnnotation.class)) {
			return true;
		}
		for (final Class<? extends Annotation> a : ELEMENT_KINDS) {
			if (f.isAnnotationPresent(a)) {
				return true;
			}
		}
		return false;
	}

	static Object get(final Field f, final Object target) {
		try {
			return f.get(target);
		} catch (final IllegalAccessException e) {
			throw new UberRuntimeException(e, "Unable to read %s", f);
		}
	}

	static void set(final Field f, final Object target, final Object value) {
		if (value == null && f.getType().isPrimitive()) {
			return;
		}
		try {
			f.set(target, value);
		} catch (final IllegalAccessException | IllegalArgumentException e) {
			throw new UberRuntimeException(e, "Unable to set %s to %s", f, value);
		}
	}

	/** The first type argument of a generic field (List&lt;X&gt; gives X), or Object. */
	static Class<?> typeArgument(final Field f, final int index) {
		final Type t = f.getGenericType();
		if (t instanceof ParameterizedType) {
			final Type[] args = ((ParameterizedType) t).getActualTypeArguments();
			if (index < args.length && args[index] instanceof Class) {
				return (Class<?>) args[index];
			} else if (index < args.length && args[index] instanceof ParameterizedType) {
				return (Class<?>) ((ParameterizedType) args[index]).getRawType();
			}
		}
		return Object.class;
	}

	/** True for values written as text: strings, numbers, enums, dates, GUIDs and the like. */
	static boolean isSimple(final Class<?> type) {
		return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type)
			|| type == Boolean.class || type == Character.class || type.isEnum()
			|| (type.getSuperclass() != null && type.getSuperclass().isEnum()) || type == GUID.class
			|| Calendar.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type)
			|| type == UberDuration.class || StringType.class.isAssignableFrom(type)
			|| type == File.class || type == URL.class;
	}

	static boolean isEmpty(final Object value) {
		if (value == null) {
			return true;
		} else if (value instanceof String) {
			return ((String) value).isEmpty();
		} else if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		} else if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		} else if (value instanceof UberCollection) {
			return ((UberCollection) value).isEmpty();
		}
		try {
			final Method m = value.getClass().getMethod("isEmpty");
			if (m.getReturnType() == boolean.class) {
				return (Boolean) m.invoke(value);
			}
		} catch (final ReflectiveOperationException | RuntimeException e) {
			// no isEmpty method: not empty
		}
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static String toText(final Object value, final Class<?> factory) {
		if (value == null) {
			return null;
		}
		if (factory != null && factory != Void.class) {
			final Object f = newFactory(factory);
			if (f instanceof JaxbAttributeFactory) {
				return ((JaxbAttributeFactory) f).toString(value);
			}
		}
		if (value instanceof Calendar) {
			return DateUtil.formatXML((Calendar) value);
		} else if (value instanceof Date) {
			return DateUtil.formatXML(((Date) value).getTime());
		} else if (value instanceof Enum) {
			return ((Enum<?>) value).name();
		} else if (value instanceof UberDuration) {
			return Long.toString(((UberDuration) value).asMilliseconds());
		} else if (value instanceof StringType) {
			return ((StringType) value).getValue();
		}
		return value.toString();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object fromText(final String text, final Class<?> type, final Class<?> factory) {
		if (text == null) {
			return null;
		}
		if (factory != null && factory != Void.class) {
			final Object f = newFactory(factory);
			if (f instanceof JaxbAttributeFactory) {
				return ((JaxbAttributeFactory) f).fromString(text);
			}
			final Object viaMethod = convertWith(f, factory, text, type);
			if (viaMethod != null) {
				return viaMethod;
			}
		}
		final Class<?> t = type.isPrimitive() ? wrap(type) : type;
		final String s = text.trim();
		if (t == String.class || t == Object.class || t == CharSequence.class) {
			return text;
		} else if (t == Boolean.class) {
			if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false")) {
				throw new UberRuntimeException("Not a boolean: '%s'", text);
			}
			return Boolean.valueOf(s);
		} else if (t == Integer.class) {
			return Integer.valueOf(s);
		} else if (t == Long.class) {
			return Long.valueOf(s);
		} else if (t == Short.class) {
			return Short.valueOf(s);
		} else if (t == Byte.class) {
			return Byte.valueOf(s);
		} else if (t == Double.class) {
			return Double.valueOf(s);
		} else if (t == Float.class) {
			return Float.valueOf(s);
		} else if (t == Character.class) {
			return text.isEmpty() ? null : text.charAt(0);
		} else if (t == BigDecimal.class) {
			return new BigDecimal(s);
		} else if (t == BigInteger.class) {
			return new BigInteger(s);
		} else if (t.isEnum()) {
			return toEnum((Class<? extends Enum>) t, s);
		} else if (t == GUID.class) {
			return new GUID(s);
		} else if (Calendar.class.isAssignableFrom(t)) {
			return DateUtil.parseXML(s);
		} else if (t == Date.class) {
			return DateUtil.parseXML(s).getTime();
		} else if (t == UberDuration.class) {
			return UberDuration.newInstance(Long.parseLong(s));
		} else if (t == File.class) {
			return new File(text);
		} else if (t == URL.class) {
			return UrlUtil.newInstance(s);
		}
		final Object converted = convertWith(null, t, text, t);
		if (converted != null) {
			return converted;
		}
		throw new UberRuntimeException("No conversion from text to %s", t.getName());
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object toEnum(final Class<? extends Enum> type, final String s) {
		for (final Enum e : type.getEnumConstants()) {
			if (e.name().equals(s)) {
				return e;
			}
		}
		for (final Enum e : type.getEnumConstants()) {
			if (e.toString().equals(s) || e.name().equalsIgnoreCase(s)) {
				return e;
			}
		}
		final Object converted = convertWith(null, type, s, type);
		if (converted != null) {
			return converted;
		}
		throw new UberRuntimeException("'%s' is not a value of %s", s, type.getName());
	}

	/**
	 * Converts through a method of owner that takes one String and returns the type (valueOf,
	 * fromString, parse, newInstance, getInstance...), or else a constructor taking a String.
	 */
	private static Object convertWith(final Object instance, final Class<?> owner, final String text, final Class<?> type) {
		final Class<?> target = wrap(type);
		Throwable failure = null;
		for (final String name : new String[] { "fromString", "getInstance", "newInstance", "parse", "fromValue", "create", "valueOf" }) {
			for (final Method m : owner.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == String.class
					&& target.isAssignableFrom(wrap(m.getReturnType()))
					&& (instance != null || Modifier.isStatic(m.getModifiers()))) {
					try {
						m.setAccessible(true);
						final Object result = m.invoke(Modifier.isStatic(m.getModifiers()) ? null : instance, text);
						if (result != null) {
							return result;
						}
					} catch (final ReflectiveOperationException | RuntimeException e) {
						failure = e.getCause() != null ? e.getCause() : e;
					}
				}
			}
		}
		if (owner == type && !Modifier.isAbstract(type.getModifiers()) && !type.isEnum()) {
			try {
				final Constructor<?> c = type.getDeclaredConstructor(String.class);
				c.setAccessible(true);
				return c.newInstance(text);
			} catch (final NoSuchMethodException e) {
				// no String constructor
			} catch (final ReflectiveOperationException e) {
				failure = e.getCause() != null ? e.getCause() : e;
			}
		}
		if (failure != null) {
			throw new UberRuntimeException(failure, "Unable to convert '%s' to %s", text, type.getName());
		}
		return null;
	}

	private static Object newFactory(final Class<?> factory) {
		try {
			final Constructor<?> c = factory.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		} catch (final ReflectiveOperationException e) {
			return null;
		}
	}

	private static Class<?> wrap(final Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == boolean.class) {
			return Boolean.class;
		} else if (c == int.class) {
			return Integer.class;
		} else if (c == long.class) {
			return Long.class;
		} else if (c == short.class) {
			return Short.class;
		} else if (c == byte.class) {
			return Byte.class;
		} else if (c == double.class) {
			return Double.class;
		} else if (c == float.class) {
			return Float.class;
		}
		return Character.class;
	}
}
