// Stand-in for the maker's utility library (uber.*): argument and state checks that throw on failure.
package uber.prime.utils;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.GUID;
import uber.prime.types.UberCollection;

public final class ValidateUtils {
	private ValidateUtils() {
	}

	/** Thrown by every failed check. */
	public static class ValidateException extends UberRuntimeException {
		private static final long serialVersionUID = 1L;

		public ValidateException(final String format, final Object... args) {
			super(format, args);
		}
	}

	public static ValidateException fail(final String format, final Object... args) {
		throw new ValidateException(format, args);
	}

	public static <T> T notNull(final T value) {
		return notNull(value, "Value cannot be null");
	}

	public static <T> T notNull(final T value, final String format, final Object... args) {
		if (value == null) {
			throw new ValidateException(format, args);
		}
		return value;
	}

	/** Checks only when check is true. */
	public static <T> T notNull(final boolean check, final T value, final String format, final Object... args) {
		return check ? notNull(value, format, args) : value;
	}

	public static <T> T notEmpty(final T value) {
		return notEmpty(value, "Value cannot be empty");
	}

	/** Null, "", empty collections/maps/arrays, zero GUIDs and values whose isEmpty() is true fail. */
	public static <T> T notEmpty(final T value, final String format, final Object... args) {
		if (isEmptyValue(value)) {
			throw new ValidateException(format, args);
		}
		return value;
	}

	public static <T> T notEmpty(final boolean check, final T value, final String format, final Object... args) {
		return check ? notEmpty(value, format, args) : value;
	}

	public static <T> T isEmpty(final T value, final String format, final Object... args) {
		if (!isEmptyValue(value)) {
			throw new ValidateException(format, args);
		}
		return value;
	}

	public static void isTrue(final boolean condition) {
		isTrue(condition, "Condition must be true");
	}

	public static void isTrue(final boolean condition, final String format, final Object... args) {
		if (!condition) {
			throw new ValidateException(format, args);
		}
	}

	public static void isFalse(final boolean condition) {
		isFalse(condition, "Condition must be false");
	}

	public static void isFalse(final boolean condition, final String format, final Object... args) {
		if (condition) {
			throw new ValidateException(format, args);
		}
	}

	public static void isEquals(final long expected, final long actual, final String format, final Object... args) {
		if (expected != actual) {
			throw new ValidateException("%s (expected %d, got %d)", TextUtil.format(format, args), expected, actual);
		}
	}

	/** Fails unless the two values are equal (two nulls are equal). */
	public static void isEqual(final Object expected, final Object actual) {
		if (!java.util.Objects.equals(expected, actual)) {
			throw new ValidateException("Values differ (expected %s, got %s)", expected, actual);
		}
	}

	/** Compares expected with the size of the collection. */
	public static void isEquals(final long expected, final UberCollection collection, final String format, final Object... args) {
		isEquals(expected, notNull(collection, format, args).getSize(), format, args);
	}

	public static <T> T notEqual(final Object unexpected, final T value, final String format, final Object... args) {
		if (java.util.Objects.equals(unexpected, value)) {
			throw new ValidateException(format, args);
		}
		return value;
	}

	public static int notZero(final int value, final String format, final Object... args) {
		if (value == 0) {
			throw new ValidateException(format, args);
		}
		return value;
	}

	public static long notZero(final long value, final String format, final Object... args) {
		if (value == 0L) {
			throw new ValidateException(format, args);
		}
		return value;
	}

	/** The optional's value; fails when it is empty. */
	public static <T> T getIfPresent(final UberOptional<T> optional, final String format, final Object... args) {
		if (optional == null || !optional.isPresent()) {
			throw new ValidateException(format, args);
		}
		return optional.get();
	}

	private static boolean isEmptyValue(final Object value) {
		if (value == null) {
			return true;
		} else if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0;
		} else if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		} else if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		} else if (value instanceof UberCollection) {
			return ((UberCollection) value).isEmpty();
		} else if (value instanceof GUID) {
			return ((GUID) value).isZero();
		} else if (value.getClass().isArray()) {
			return Array.getLength(value) == 0;
		}
		for (final String name : new String[] { "isEmpty", "isZero" }) {
			try {
				final Method m = value.getClass().getMethod(name);
				if (m.getReturnType() == boolean.class) {
					return (Boolean) m.invoke(value);
				}
			} catch (final ReflectiveOperationException | RuntimeException e) {
				// no such check on this type
			}
		}
		return false;
	}
}
