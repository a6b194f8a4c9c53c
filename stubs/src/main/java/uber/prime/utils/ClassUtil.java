// Stand-in for the maker's utility library (uber.*): reflection helpers: creating instances, fields, methods, proxies.
package uber.prime.utils;

import java.io.InputStream;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import uber.prime.exceptions.UberException;

public final class ClassUtil {
	private ClassUtil() {
	}

	/** Marks the constructor that {@link ClassUtil#newInstance} uses. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.CONSTRUCTOR)
	public @interface NewInstanceConstructor {
	}

	/** Documents a member that is reached only through reflection. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.TYPE })
	public @interface InvokedByReflection {
	}

	/** Documents a member that is reached only from Groovy scripts. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD, ElementType.TYPE })
	public @interface InvokedByGroovy {
	}

	public static class ClassUtilException extends UberException {
		private static final long serialVersionUID = 1L;

		public ClassUtilException(final String format, final Object... args) {
			super(format, args);
		}

		public ClassUtilException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	/** Handles the calls made on a proxy from {@link ClassUtil#createProxy}. */
	@FunctionalInterface
	public interface UberProxyInvoker {
		Object invoke(Object proxy, Method method, Object[] args) throws Throwable;
	}

	public static final class UberConstructor<T> {
		private final Constructor<T> constructor;

		UberConstructor(final Constructor<T> constructor) {
			this.constructor = constructor;
			constructor.setAccessible(true);
		}

		public Constructor<T> getConstructor() {
			return constructor;
		}

		public T newInstance(final Object... args) throws ClassUtilException {
			try {
				return constructor.newInstance(args);
			} catch (final InvocationTargetException e) {
				throw new ClassUtilException(e.getCause(), "%s failed: %s", constructor, e.getCause());
			} catch (final ReflectiveOperationException | IllegalArgumentException e) {
				throw new ClassUtilException(e, "Unable to call %s", constructor);
			}
		}
	}

	public static final class UberField {
		private final Field field;

		UberField(final Field field) {
			this.field = field;
			field.setAccessible(true);
		}

		public Field getField() {
			return field;
		}

		public String getName() {
			return field.getName();
		}

		public Class<?> getType() {
			return field.getType();
		}

		/** The value of the field on target (null for a static field). */
		public Object getValue(final Object target) throws ClassUtilException {
			try {
				return field.get(target);
			} catch (final IllegalAccessException | IllegalArgumentException e) {
				throw new ClassUtilException(e, "Unable to read %s", field);
			}
		}

		public void setValue(final Object target, final Object value) throws ClassUtilException {
			try {
				field.set(target, value);
			} catch (final IllegalAccessException | IllegalArgumentException e) {
				throw new ClassUtilException(e, "Unable to set %s", field);
			}
		}
	}

	/** The named class, typed as the caller expects (checked when it is used). */
	@SuppressWarnings("unchecked")
	public static <T> Class<? extends T> forName(final String className) throws ClassUtilException {
		try {
			return (Class<T>) Class.forName(className, true, contextClassLoader());
		} catch (final ClassNotFoundException | LinkageError e) {
			throw new ClassUtilException(e, "Class %s not found", className);
		}
	}

	/** The named class, which must be a subclass of the given type. */
	public static <T> Class<? extends T> forName(final Class<T> type, final String className) throws ClassUtilException {
		final Class<?> c = ClassUtil.<Object>forName(className);
		if (!type.isAssignableFrom(c)) {
			throw new ClassUtilException("%s is not a %s", className, type.getName());
		}
		return c.asSubclass(type);
	}

	/**
	 * A new instance through the constructor marked {@link NewInstanceConstructor} that accepts the
	 * arguments, or else through any constructor that accepts them, or else through the class's own
	 * static getInstance factory that accepts them.
	 */
	public static <T> T newInstance(final Class<T> clazz, final Object... args) throws ClassUtilException {
		final Object[] actual = args == null ? new Object[0] : args;
		Constructor<?> fallback = null;
		for (final Constructor<?> c : clazz.getDeclaredConstructors()) {
			if (accepts(c.getParameterTypes(), actual)) {
				if (c.isAnnotationPresent(NewInstanceConstructor.class)) {
					return clazz.cast(new UberConstructor<>(c).newInstance(actual));
				}
				if (fallback == null) {
					fallback = c;
				}
			}
		}
		if (fallback != null) {
			return clazz.cast(new UberConstructor<>(fallback).newInstance(actual));
		}
		for (final Method m : clazz.getDeclaredMethods()) {
			if (Modifier.isStatic(m.getModifiers()) && "getInstance".equals(m.getName())
				&& clazz.isAssignableFrom(m.getReturnType()) && accepts(m.getParameterTypes(), actual)) {
				try {
					m.setAccessible(true);
					return clazz.cast(m.invoke(null, actual));
				} catch (final InvocationTargetException e) {
					throw new ClassUtilException(e.getCause(), "%s failed: %s", m, e.getCause());
				} catch (final ReflectiveOperationException e) {
					throw new ClassUtilException(e, "Unable to call %s", m);
				}
			}
		}
		throw new ClassUtilException("%s has no constructor for %s", clazz.getName(), Arrays.toString(actual));
	}

	/** The constructor whose parameters accept the given types (widening allowed). */
	public static <T> UberConstructor<T> getConstructor(final Class<? extends T> clazz, final Class<?>... types) throws ClassUtilException {
		for (final Constructor<?> c : clazz.getDeclaredConstructors()) {
			final Class<?>[] p = c.getParameterTypes();
			if (p.length != types.length) {
				continue;
			}
			boolean ok = true;
			for (int i = 0; i < p.length && ok; i++) {
				ok = wrap(p[i]).isAssignableFrom(wrap(types[i]));
			}
			if (ok) {
				return cast(c);
			}
		}
		throw new ClassUtilException("%s has no constructor for %s", clazz.getName(), Arrays.toString(types));
	}

	/** The constructor whose parameters are exactly the given types. */
	public static <T> UberConstructor<T> getConstructorByExactType(final Class<T> clazz, final Class<?>... types) throws ClassUtilException {
		try {
			return new UberConstructor<>(clazz.getDeclaredConstructor(types));
		} catch (final NoSuchMethodException e) {
			throw new ClassUtilException(e, "%s has no constructor %s", clazz.getName(), Arrays.toString(types));
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> UberConstructor<T> cast(final Constructor<?> c) {
		return new UberConstructor<>((Constructor<T>) c);
	}

	/** Fields of the class and its superclasses, superclass fields first. */
	public static List<UberField> getAllFields(final Class<?> clazz) {
		final List<Class<?>> chain = new ArrayList<>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			chain.add(0, c);
		}
		final List<UberField> result = new ArrayList<>();
		for (final Class<?> c : chain) {
			for (final Field f : c.getDeclaredFields()) {
				if (!f.isSynthetic()) {
					result.add(new UberField(f));
				}
			}
		}
		return result;
	}

	/** The field of the class or a superclass, or null when there is none. */
	public static UberField getField(final Class<?> clazz, final String name) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				return new UberField(c.getDeclaredField(name));
			} catch (final NoSuchFieldException e) {
				// look in the superclass
			}
		}
		return null;
	}

	/** Methods of the class and its superclasses with the given name. */
	public static List<Method> getAllMethods(final Class<?> clazz, final String name) {
		final List<Method> result = new ArrayList<>();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (final Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && !m.isSynthetic() && !m.isBridge()) {
					result.add(m);
				}
			}
		}
		return result;
	}

	public static Object invokeMethod(final Method method, final Object target, final Object... args) throws ClassUtilException {
		try {
			method.setAccessible(true);
			return method.invoke(target, args);
		} catch (final InvocationTargetException e) {
			final Throwable cause = e.getCause();
			throw new ClassUtilException(cause, "%s failed: %s", method.getName(), cause);
		} catch (final IllegalAccessException | IllegalArgumentException e) {
			throw new ClassUtilException(e, "Unable to call %s", method);
		}
	}

	/** A bean property through its getter (getX / isX), or else the field of that name. */
	public static Object getProperty(final Object target, final String name) {
		final String suffix = name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1);
		for (final String prefix : new String[] { "get", "is" }) {
			try {
				final Method m = target.getClass().getMethod(prefix + suffix);
				return m.invoke(target);
			} catch (final NoSuchMethodException e) {
				// try the next form
			} catch (final ReflectiveOperationException e) {
				throw new IllegalStateException("Unable to read property " + name, e);
			}
		}
		final UberField field = getField(target.getClass(), name);
		if (field == null) {
			throw new IllegalArgumentException("No property " + name + " on " + target.getClass().getName());
		}
		try {
			return field.getValue(target);
		} catch (final ClassUtilException e) {
			throw new IllegalArgumentException("No property " + name + " on " + target.getClass().getName(), e);
		}
	}

	@SuppressWarnings("unchecked")
	public static <T> T createProxy(final Class<T> iface, final UberProxyInvoker invoker) {
		return (T) Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface },
			(proxy, method, args) -> invoker.invoke(proxy, method, args));
	}

	public static InputStream getResourceAsStream(final Class<?> clazz, final String name) {
		return clazz.getResourceAsStream(name);
	}

	public static boolean isAbstract(final Class<?> clazz) {
		return Modifier.isAbstract(clazz.getModifiers());
	}

	public static boolean isInstanceOf(final Object obj, final Class<?> clazz) {
		return obj != null && clazz.isInstance(obj);
	}

	public static boolean isInstanceOf(final Class<?> sub, final Class<?> sup) {
		return sub != null && sup.isAssignableFrom(sub);
	}

	/** Orders classes by name. */
	public static int compareTo(final Class<?> a, final Class<?> b) {
		return a.getName().compareTo(b.getName());
	}

	/** "name(arg, arg)" for logging a call. */
	public static String toString(final Method method, final Object[] args) {
		final StringBuilder sb = new StringBuilder(method.getName()).append('(');
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				sb.append(i == 0 ? "" : ", ").append(args[i]);
			}
		}
		return sb.append(')').toString();
	}

	private static boolean accepts(final Class<?>[] params, final Object[] args) {
		if (params.length != args.length) {
			return false;
		}
		for (int i = 0; i < params.length; i++) {
			if (args[i] == null ? params[i].isPrimitive() : !wrap(params[i]).isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	static Class<?> wrap(final Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == int.class) {
			return Integer.class;
		} else if (c == long.class) {
			return Long.class;
		} else if (c == boolean.class) {
			return Boolean.class;
		} else if (c == double.class) {
			return Double.class;
		} else if (c == float.class) {
			return Float.class;
		} else if (c == short.class) {
			return Short.class;
		} else if (c == byte.class) {
			return Byte.class;
		} else if (c == char.class) {
			return Character.class;
		}
		return Void.class;
	}

	private static ClassLoader contextClassLoader() {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader();
		return cl != null ? cl : ClassUtil.class.getClassLoader();
	}
}
