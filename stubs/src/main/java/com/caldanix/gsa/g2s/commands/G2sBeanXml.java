// Stand-in for the maker's G2S library: writes a payload object's properties as G2S attributes and child elements,
// and reads them back as a view of a payload interface.
package com.caldanix.gsa.g2s.commands;

import com.caldanix.gsa.core.types.GsaEnumType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Property "fooBar" (getFooBar/isFooBar) is the attribute "fooBar"; a device identifier property "x" is the attributes
 * "xClass"/"xId" ("deviceClass"/"deviceId" for "device"); a collection "items" is the child elements "item"; another
 * payload object "x" is the child element "x"; an element property is the first child element.
 */
final class G2sBeanXml {

    private G2sBeanXml() {
    }

    /** Writes the bean's properties onto the element. */
    static void write(final Object bean, final Element target) {
        if (bean == null) {
            return;
        }
        for (final Method method : bean.getClass().getMethods()) {
            final String property = property(method);
            if (property == null) {
                continue;
            }
            final Object value;
            try {
                method.setAccessible(true);
                value = method.invoke(bean);
            } catch (final ReflectiveOperationException | RuntimeException e) {
                continue;
            }
            put(target, property, value);
        }
    }

    static void put(final Element target, final String property, final Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof G2sDeviceIdentifier) {
            final G2sDeviceIdentifier id = (G2sDeviceIdentifier) value;
            final String base = "device".equals(property) ? "device" : property;
            target.setAttribute(base + "Class", id.getDeviceClass().getFacet());
            target.setAttribute(base + "Id", Integer.toString(id.getDeviceId().getValue()));
        } else if (value instanceof Collection) {
            for (final Object item : (Collection<?>) value) {
                final Element child = child(target, singular(property));
                if (isSimple(item)) {
                    child.setTextContent(text(item));
                } else {
                    write(item, child);
                }
            }
        } else if (isSimple(value)) {
            target.setAttribute(property, text(value));
        } else if (!(value instanceof Element) && value.getClass().getName().startsWith("com.caldanix")) {
            write(value, child(target, property));
        }
    }

    /** @return the element as the given type: a view for an interface, else a bean filled through its setters. */
    static <T> T as(final Class<T> type, final Element source) {
        if (source == null || type.isInterface()) {
            return view(type, source);
        }
        try {
            final java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            final T bean = constructor.newInstance();
            for (final Method method : type.getMethods()) {
                if (method.getName().startsWith("set") && method.getName().length() > 3 && method.getParameterCount() == 1) {
                    final String property = Character.toLowerCase(method.getName().charAt(3)) + method.getName().substring(4);
                    final Object value = read(source, property, method.getParameterTypes()[0],
                            method.getGenericParameterTypes()[0]);
                    if (value != null) {
                        method.invoke(bean, value);
                    }
                }
            }
            return bean;
        } catch (final ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    /** @return a view of the element as the given interface; its getters read the element. */
    static <T> T view(final Class<T> type, final Element source) {
        if (source == null) {
            return null;
        }
        final InvocationHandler handler = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return type.getSimpleName() + AbstractG2SCommand.toString(source);
                }
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            final String property = property(method);
            return property == null ? defaultValue(method.getReturnType())
                    : read(source, property, method.getReturnType(), method.getGenericReturnType());
        };
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
    }

    static Object read(final Element source, final String property, final Class<?> type, final Type generic) {
        if (type == Element.class) {
            return AbstractG2SCommand.firstChildElement(source);
        }
        if (G2sDeviceIdentifier.class.isAssignableFrom(type)) {
            final String facet = AbstractG2SCommand.attribute(source, property + "Class");
            final String id = AbstractG2SCommand.attribute(source, property + "Id");
            if (facet == null && id == null) {
                return null;
            }
            return AbstractG2SCommand.toCommandDevice(new AbstractG2SCommand.CommandDevice(
                    facet == null ? DeviceClass.ALL : DeviceClass.getInstance(facet),
                    id == null ? DeviceId.ALL_DEVICES : DeviceId.getInstance(id)), null);
        }
        if (Collection.class.isAssignableFrom(type)) {
            final Class<?> item = itemType(generic);
            final List<Object> result = new ArrayList<>();
            for (Node node = source.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && singular(property).equals(AbstractG2SCommand.localName(node))) {
                    final Element child = (Element) node;
                    result.add(isValueType(item) ? convert(child.getTextContent(), item) : as(item, child));
                }
            }
            return result;
        }
        final String value = AbstractG2SCommand.attribute(source, property);
        if (value != null) {
            return convert(value, type);
        }
        if (!isValueType(type)) {
            for (Node node = source.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element && property.equals(AbstractG2SCommand.localName(node))) {
                    return as(type, (Element) node);
                }
            }
        }
        return defaultValue(type);
    }

    static Object convert(final String value, final Class<?> type) {
        try {
            if (type == String.class || type == Object.class) {
                return value;
            } else if (type == long.class || type == Long.class) {
                return AbstractG2SCommand.parseLong(value, 0L);
            } else if (type == int.class || type == Integer.class) {
                return (int) AbstractG2SCommand.parseLong(value, 0L);
            } else if (type == boolean.class || type == Boolean.class) {
                return Boolean.parseBoolean(value.trim());
            } else if (type == double.class || type == Double.class) {
                return Double.parseDouble(value.trim());
            } else if (Calendar.class.isAssignableFrom(type)) {
                return AbstractG2SCommand.parseCalendar(value);
            } else if (type.isEnum()) {
                for (final Object constant : type.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value)
                            || constant instanceof GsaEnumType && ((GsaEnumType) constant).getFacet().equals(value)) {
                        return constant;
                    }
                }
                return null;
            }
            for (final Class<?> argument : new Class<?>[] {String.class, long.class, int.class}) {
                try {
                    final Method factory = type.getMethod("getInstance", argument);
                    if (Modifier.isStatic(factory.getModifiers()) && type.isAssignableFrom(factory.getReturnType())) {
                        return factory.invoke(null, argument == String.class ? value
                                : argument == long.class ? (Object) AbstractG2SCommand.parseLong(value, 0L)
                                : (Object) (int) AbstractG2SCommand.parseLong(value, 0L));
                    }
                } catch (final NoSuchMethodException e) {
                    // try the next form
                }
            }
        } catch (final ReflectiveOperationException | RuntimeException e) {
            return defaultValue(type);
        }
        return defaultValue(type);
    }

    static Object defaultValue(final Class<?> type) {
        if (type == boolean.class) {
            return false;
        } else if (type == long.class) {
            return 0L;
        } else if (type == int.class) {
            return 0;
        } else if (type == double.class) {
            return 0d;
        } else if (List.class.isAssignableFrom(type) || type == Collection.class) {
            return new ArrayList<>();
        }
        return null;
    }

    private static boolean isValueType(final Class<?> type) {
        return type.isPrimitive() || type == String.class || Number.class.isAssignableFrom(type) || type == Boolean.class
                || Calendar.class.isAssignableFrom(type) || type.isEnum() || GsaEnumType.class.isAssignableFrom(type)
                || hasGetInstance(type) || type == Object.class;
    }

    private static boolean isSimple(final Object value) {
        return value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Calendar || value instanceof GsaEnumType || value instanceof Enum
                || hasGetInstance(value.getClass());
    }

    private static boolean hasGetInstance(final Class<?> type) {
        for (final Method method : type.getMethods()) {
            if (method.getName().equals("getInstance") && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == 1) {
                return true;
            }
        }
        return false;
    }

    private static String text(final Object value) {
        if (value instanceof Calendar) {
            return AbstractG2SCommand.formatCalendar((Calendar) value);
        } else if (value instanceof GsaEnumType) {
            return ((GsaEnumType) value).getFacet();
        }
        try {
            final Method getValue = value.getClass().getMethod("getValue");
            if (getValue.getParameterCount() == 0 && !(value instanceof Number) && getValue.getReturnType() != void.class) {
                return String.valueOf(getValue.invoke(value));
            }
        } catch (final ReflectiveOperationException | RuntimeException e) {
            // fall through
        }
        return String.valueOf(value);
    }

    private static Element child(final Element parent, final String localName) {
        final Element child = parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(),
                (parent.getPrefix() == null ? "" : parent.getPrefix() + ":") + localName);
        parent.appendChild(child);
        return child;
    }

    private static Class<?> itemType(final Type generic) {
        if (generic instanceof ParameterizedType) {
            Type argument = ((ParameterizedType) generic).getActualTypeArguments()[0];
            if (argument instanceof java.lang.reflect.WildcardType) {
                argument = ((java.lang.reflect.WildcardType) argument).getUpperBounds()[0];
            }
            if (argument instanceof Class) {
                return (Class<?>) argument;
            }
            if (argument instanceof ParameterizedType) {
                return (Class<?>) ((ParameterizedType) argument).getRawType();
            }
        }
        return String.class;
    }

    /** @return the element name of one item: G2S names its meter groups (deviceMeters, wagerMeters, ...) in the plural. */
    static String singular(final String property) {
        if (property.endsWith("Meters")) {
            return property;
        }
        return property.endsWith("s") && property.length() > 1 ? property.substring(0, property.length() - 1) : property;
    }

    /** @return "fooBar" for getFooBar()/isFooBar() with no parameters, else null. */
    static String property(final Method method) {
        if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class || method.getName().equals("getClass")) {
            return null;
        }
        final String name = method.getName();
        final int skip = name.startsWith("get") && name.length() > 3 ? 3
                : name.startsWith("is") && name.length() > 2 ? 2 : 0;
        if (skip == 0) {
            return null;
        }
        return Character.toLowerCase(name.charAt(skip)) + name.substring(skip + 1);
    }
}
