// Stand-in for the maker's utility library (uber.*): a base class that is itself a ModernLogger, delegating to a named logger.
package uber.prime.logger;

public class LoggerProvider implements ModernLogger {
	private final ModernLogger logger;

	public LoggerProvider(final Class<?> clazz) {
		this(clazz, null);
	}

	public LoggerProvider(final Class<?> clazz, final String title) {
		this.logger = LoggerFacade.getInstanceByClassName(clazz, title);
	}

	/** Logs through the given logger. */
	public LoggerProvider(final ModernLogger logger) {
		this.logger = logger != null ? logger : LoggerFacade.getInstance();
	}

	public ModernLogger getLogger() {
		return logger;
	}

	@Override
	public String getName() {
		return logger.getName();
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	@Override
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	@Override
	public void setEffectiveLevel(final String level) {
		logger.setEffectiveLevel(level);
	}

	@Override
	public void tracef(final String format, final Object... args) {
		logger.tracef(format, args);
	}

	@Override
	public void debugf(final String format, final Object... args) {
		logger.debugf(format, args);
	}

	@Override
	public void debugf(final Throwable t, final String format, final Object... args) {
		logger.debugf(t, format, args);
	}

	@Override
	public void infof(final String format, final Object... args) {
		logger.infof(format, args);
	}

	@Override
	public void infof(final Throwable t, final String format, final Object... args) {
		logger.infof(t, format, args);
	}

	@Override
	public void warnf(final String format, final Object... args) {
		logger.warnf(format, args);
	}

	@Override
	public void warnf(final Throwable t, final String format, final Object... args) {
		logger.warnf(t, format, args);
	}

	@Override
	public void errorf(final String format, final Object... args) {
		logger.errorf(format, args);
	}

	@Override
	public void errorf(final Throwable t, final String format, final Object... args) {
		logger.errorf(t, format, args);
	}

	@Override
	public void fatalf(final String format, final Object... args) {
		logger.fatalf(format, args);
	}

	@Override
	public void fatalf(final Throwable t, final String format, final Object... args) {
		logger.fatalf(t, format, args);
	}
}
