// Stand-in for the maker's utility library (uber.*): a ModernLogger on Apache Log4j2.
package uber.prime.logger;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import uber.prime.utils.TextUtil;
import uber.prime.utils.log4j.Log4j2Configuration;

/** Under the name the configuration lists its root logger by, this is the root logger. */
final class Log4j2Logger implements ModernLogger {
	private static final String ROOT = Log4j2Configuration.ROOT_NAME;

	private final Logger logger;
	private final String title;

	Log4j2Logger(final String name, final String title) {
		this.logger = LogManager.getLogger(ROOT.equals(name) ? LogManager.ROOT_LOGGER_NAME : name);
		this.title = title;
	}

	@Override
	public String getName() {
		return logger.getName().isEmpty() ? ROOT : logger.getName();
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	@Override
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	/** Sets the level in the loaded configuration, which keeps it until the configuration is reloaded. */
	@Override
	public void setEffectiveLevel(final String level) {
		Configurator.setLevel(logger.getName(), Level.toLevel(level, Level.INFO));
	}

	private void log(final Level level, final Throwable t, final String format, final Object... args) {
		if (!logger.isEnabled(level)) {
			return;
		}
		Log4jHostLogger.nextMessageSerialNumber();
		final String text = TextUtil.format(format, args);
		final String message = title == null || title.isEmpty() ? text : "[" + title + "] " + text;
		logger.log(level, message, t);
	}

	@Override
	public void tracef(final String format, final Object... args) {
		log(Level.TRACE, null, format, args);
	}

	@Override
	public void debugf(final String format, final Object... args) {
		log(Level.DEBUG, null, format, args);
	}

	@Override
	public void debugf(final Throwable t, final String format, final Object... args) {
		log(Level.DEBUG, t, format, args);
	}

	@Override
	public void infof(final String format, final Object... args) {
		log(Level.INFO, null, format, args);
	}

	@Override
	public void infof(final Throwable t, final String format, final Object... args) {
		log(Level.INFO, t, format, args);
	}

	@Override
	public void warnf(final String format, final Object... args) {
		log(Level.WARN, null, format, args);
	}

	@Override
	public void warnf(final Throwable t, final String format, final Object... args) {
		log(Level.WARN, t, format, args);
	}

	@Override
	public void errorf(final String format, final Object... args) {
		log(Level.ERROR, null, format, args);
	}

	@Override
	public void errorf(final Throwable t, final String format, final Object... args) {
		log(Level.ERROR, t, format, args);
	}

	@Override
	public void fatalf(final String format, final Object... args) {
		log(Level.FATAL, null, format, args);
	}

	@Override
	public void fatalf(final Throwable t, final String format, final Object... args) {
		log(Level.FATAL, t, format, args);
	}
}
