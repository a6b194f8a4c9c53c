// Stand-in for the maker's utility library (uber.*): static logging entry points and logger lookup.
package uber.prime.logger;

public final class LoggerFacade {
	private static final ModernLogger ROOT = new Log4j2Logger("uber", null);

	private LoggerFacade() {
	}

	/** The shared default logger. */
	public static ModernLogger getInstance() {
		return ROOT;
	}

	public static ModernLogger getInstance(final String name) {
		return new Log4j2Logger(name, null);
	}

	public static ModernLogger getInstance(final String name, final String title) {
		return new Log4j2Logger(name, title);
	}

	public static ModernLogger getInstanceByClassName(final Class<?> clazz) {
		return getInstanceByClassName(clazz, null);
	}

	public static ModernLogger getInstanceByClassName(final Class<?> clazz, final String title) {
		return new Log4j2Logger(clazz.getName(), title);
	}

	public static void debugf(final String format, final Object... args) {
		ROOT.debugf(format, args);
	}

	public static void debugf(final Throwable t, final String format, final Object... args) {
		ROOT.debugf(t, format, args);
	}

	public static void infof(final String format, final Object... args) {
		ROOT.infof(format, args);
	}

	public static void infof(final Throwable t, final String format, final Object... args) {
		ROOT.infof(t, format, args);
	}

	public static void warnf(final String format, final Object... args) {
		ROOT.warnf(format, args);
	}

	public static void warnf(final Throwable t, final String format, final Object... args) {
		ROOT.warnf(t, format, args);
	}

	public static void errorf(final String format, final Object... args) {
		ROOT.errorf(format, args);
	}

	public static void errorf(final Throwable t, final String format, final Object... args) {
		ROOT.errorf(t, format, args);
	}
}
