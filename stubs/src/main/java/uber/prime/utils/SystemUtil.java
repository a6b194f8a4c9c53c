// Stand-in for the maker's utility library (uber.*): console output and system property helpers.
package uber.prime.utils;

public final class SystemUtil {
	private SystemUtil() {
	}

	public static void println() {
		System.out.println();
	}

	public static void println(final String s) {
		System.out.println(s);
	}

	public static void eprintln(final String s) {
		System.err.println(s);
	}

	public static void eprintf(final String format, final Object... args) {
		System.err.println(TextUtil.format(format, args));
	}

	public static void eprintf(final Throwable t, final String format, final Object... args) {
		System.err.println(TextUtil.format(format, args) + ": " + t);
	}

	public static void printStackTrace(final Throwable t) {
		t.printStackTrace();
	}

	public static String getProperty(final String name, final String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/** Always false; the reason documents a switched-off branch. */
	public static boolean isAlwaysFalse(final String reason) {
		return false;
	}

	/** Always true; the reason documents a forced branch. */
	public static boolean isAlwaysTrue(final String reason) {
		return true;
	}
}
