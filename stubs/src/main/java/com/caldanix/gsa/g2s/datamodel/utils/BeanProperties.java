// Stand-in for the maker's G2S library: reads and writes the simple bean properties of data-model values.
package com.caldanix.gsa.g2s.datamodel.utils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/**
 * Simple properties are those whose type is a primitive, a boxed primitive, a String or an enum, with a
 * public getter (getX/isX) and a public one-argument setter. A getter may also return a value type (such as a
 * meter value) whose getValue() is simple, when the setter takes that simple type: its getValue() is used.
 */
public final class BeanProperties {
    private BeanProperties() {
    }

    /** The simple properties of the bean, by name, in name order; null values are left out. */
    public static Map<String, Object> read(final Object bean) {
        final Map<String, Object> result = new TreeMap<>();
        if (bean == null) {
            return result;
        }
        for (final Method getter : bean.getClass().getMethods()) {
            final String name = propertyName(getter);
            if (name == null || simpleType(getter) == null || findSetter(bean.getClass(), name) == null) {
                continue;
            }
            try {
                final Object value = simpleValue(getter, bean);
                if (value != null) {
                    result.put(name, value);
                }
            } catch (final ReflectiveOperationException | RuntimeException e) {
                // A getter that fails has no value to report.
            }
        }
        return result;
    }

    /** Copies every simple property the source can read and the target can set; returns the count copied. */
    public static int copy(final Object source, final Object target) {
        if (source == null || target == null) {
            return 0;
        }
        int count = 0;
        for (final Method getter : source.getClass().getMethods()) {
            final String name = propertyName(getter);
            final Class<?> type = name == null ? null : simpleType(getter);
            if (type == null) {
                continue;
            }
            final Method setter = findSetter(target.getClass(), name);
            if (setter == null || !wrap(setter.getParameterTypes()[0]).isAssignableFrom(wrap(type))) {
                continue;
            }
            try {
                final Object value = simpleValue(getter, source);
                if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                    setter.invoke(target, value);
                    count++;
                }
            } catch (final ReflectiveOperationException | RuntimeException e) {
                // Properties that cannot be copied are skipped.
            }
        }
        return count;
    }

    /** Sets one simple property from its text form; returns false when the bean has no such property. */
    public static boolean write(final Object bean, final String name, final String text) {
        final Method setter = findSetter(bean.getClass(), name);
        if (setter == null) {
            return false;
        }
        final Class<?> type = wrap(setter.getParameterTypes()[0]);
        try {
            final Object value;
            if (type == String.class) {
                value = text;
            } else if (type == Boolean.class) {
                value = Boolean.valueOf(text);
            } else if (type == Integer.class) {
                value = Integer.valueOf(text);
            } else if (type == Long.class) {
                value = Long.valueOf(text);
            } else if (type == Short.class) {
                value = Short.valueOf(text);
            } else if (type == Double.class) {
                value = Double.valueOf(text);
            } else if (type.isEnum()) {
                value = enumValue(type, text);
            } else {
                return false;
            }
            setter.invoke(bean, value);
            return true;
        } catch (final ReflectiveOperationException | RuntimeException e) {
            return false;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(final Class<?> type, final String text) {
        return Enum.valueOf((Class<? extends Enum>) type, text);
    }

    private static String propertyName(final Method method) {
        if (method.getParameterCount() != 0 || Modifier.isStatic(method.getModifiers())
                || method.getDeclaringClass() == Object.class) {
            return null;
        }
        final String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return decapitalize(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2 && wrap(method.getReturnType()) == Boolean.class) {
            return decapitalize(name.substring(2));
        }
        return null;
    }

    private static Method findSetter(final Class<?> type, final String name) {
        final String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (final Method method : type.getMethods()) {
            if (method.getName().equals(setterName) && method.getParameterCount() == 1
                    && !Modifier.isStatic(method.getModifiers()) && isSimple(method.getParameterTypes()[0])) {
                return method;
            }
        }
        return null;
    }

    /** The simple type the getter yields (through getValue() for a value type), or null. */
    private static Class<?> simpleType(final Method getter) {
        final Class<?> type = getter.getReturnType();
        if (isSimple(type)) {
            return type;
        }
        final Method value = valueGetter(type);
        return value == null ? null : value.getReturnType();
    }

    private static Object simpleValue(final Method getter, final Object bean) throws ReflectiveOperationException {
        final Object value = getter.invoke(bean);
        return value == null || isSimple(getter.getReturnType()) ? value : valueGetter(getter.getReturnType()).invoke(value);
    }

    private static Method valueGetter(final Class<?> type) {
        if (type.isPrimitive() || type.isArray()) {
            return null;
        }
        try {
            final Method method = type.getMethod("getValue");
            return !Modifier.isStatic(method.getModifiers()) && isSimple(method.getReturnType()) ? method : null;
        } catch (final NoSuchMethodException e) {
            return null;
        }
    }

    private static boolean isSimple(final Class<?> type) {
        final Class<?> t = wrap(type);
        return t == String.class || t == Boolean.class || t == Integer.class || t == Long.class || t == Short.class
                || t == Double.class || t.isEnum();
    }

    private static Class<?> wrap(final Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == short.class) {
            return Short.class;
        }
        if (type == double.class) {
            return Double.class;
        }
        return type;
    }

    private static String decapitalize(final String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }
}
