// Stand-in for the maker's utility library (uber.*): number parsing helpers.
package uber.prime.utils;

public final class MathUtil {
	public static final Integer INTEGER_ZERO = 0;

	private MathUtil() {
	}

	public static int abs(final int value) {
		return Math.abs(value);
	}

	public static long abs(final long value) {
		return Math.abs(value);
	}

	public static boolean isValidInteger(final String s) {
		try {
			Integer.parseInt(s.trim());
			return true;
		} catch (final RuntimeException e) {
			return false;
		}
	}

	public static boolean isValidLong(final String s) {
		try {
			Long.parseLong(s.trim());
			return true;
		} catch (final RuntimeException e) {
			return false;
		}
	}

	/** The parsed value, or defaultValue when s is not an int. */
	public static int parseInt(final String s, final int defaultValue) {
		try {
			return Integer.parseInt(s.trim());
		} catch (final RuntimeException e) {
			return defaultValue;
		}
	}
}
