// Stand-in for the maker's utility library (uber.*): calls the source's @DispatcherMethod overload that best matches the runtime argument types.
package uber.core.dispatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import uber.prime.exceptions.UberException;

public final class Dispatcher {
	public static class DispatcherException extends UberException {
		private static final long serialVersionUID = 1L;

		public DispatcherException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	private final DispatcherSource source;
	private final List<Method> methods = new ArrayList<>();

	public Dispatcher(final DispatcherSource source) {
		this.source = source;
		for (Class<?> c = source.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (final Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(DispatcherMethod.class)) {
					m.setAccessible(true);
					methods.add(m);
				}
			}
		}
	}

	/** Calls the most specific @DispatcherMethod whose parameters accept the arguments. */
	public Object dispatch(final Object... args) throws DispatcherException {
		Method best = null;
		for (final Method m : methods) {
			if (accepts(m, args) && (best == null || moreSpecific(m, best))) {
				best = m;
			}
		}
		if (best == null) {
			throw new DispatcherException(null, "No dispatcher method of %s accepts %s", source.getClass().getName(), describe(args));
		}
		try {
			return best.invoke(source, args);
		} catch (final InvocationTargetException e) {
			throw new DispatcherException(e.getCause(), "%s failed: %s", best.getName(), e.getCause());
		} catch (final IllegalAccessException e) {
			throw new DispatcherException(e, "Unable to call %s", best);
		}
	}

	private static boolean accepts(final Method m, final Object[] args) {
		final Class<?>[] p = m.getParameterTypes();
		if (p.length != args.length) {
			return false;
		}
		for (int i = 0; i < p.length; i++) {
			if (args[i] != null && !p[i].isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean moreSpecific(final Method a, final Method b) {
		final Class<?>[] pa = a.getParameterTypes();
		final Class<?>[] pb = b.getParameterTypes();
		for (int i = 0; i < pa.length; i++) {
			if (!pb[i].isAssignableFrom(pa[i])) {
				return false;
			}
		}
		return true;
	}

	private static String describe(final Object[] args) {
		final StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < args.length; i++) {
			sb.append(i == 0 ? "" : ", ").append(args[i] == null ? "null" : args[i].getClass().getSimpleName());
		}
		return sb.append(')').toString();
	}
}
