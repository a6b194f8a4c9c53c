// Stand-in for the maker's utility library (uber.*): hash code helpers that accept null.
package uber.prime.utils;

import java.util.Collection;
import java.util.Objects;

public final class HashUtil {
	private HashUtil() {
	}

	public static int calculate(final Object value) {
		return Objects.hashCode(value);
	}

	public static int calculate(final boolean value) {
		return Boolean.hashCode(value);
	}

	public static int calculate(final int value) {
		return value;
	}

	public static int calculate(final long value) {
		return Long.hashCode(value);
	}

	public static int calculate(final Collection<?> values) {
		return calculateCollection(values);
	}

	/** Order-sensitive hash of the elements. */
	public static int calculateCollection(final Collection<?> values) {
		if (values == null) {
			return 0;
		}
		int result = 1;
		for (final Object v : values) {
			result = 31 * result + Objects.hashCode(v);
		}
		return result;
	}
}
