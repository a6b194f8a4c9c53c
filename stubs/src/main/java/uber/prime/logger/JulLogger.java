// Stand-in for the maker's utility library (uber.*): a ModernLogger on java.util.logging.
package uber.prime.logger;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import uber.prime.utils.TextUtil;

final class JulLogger implements ModernLogger {
	private final Logger logger;
	private final String title;

	JulLogger(final String name, final String title) {
		this.logger = Logger.getLogger(name);
		this.title = title;
	}

	@Override
	public String getName() {
		return logger.getName();
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isLoggable(Level.FINE);
	}

	@Override
	public boolean isInfoEnabled() {
		return logger.isLoggable(Level.INFO);
	}

	@Override
	public void setEffectiveLevel(final String level) {
		logger.setLevel(toLevel(level));
	}

	static Level toLevel(final String level) {
		switch (level == null ? "" : level.toUpperCase(Locale.ROOT)) {
		case "TRACE":
			return Level.FINER;
		case "DEBUG":
			return Level.FINE;
		case "WARN":
			return Level.WARNING;
		case "ERROR":
		case "FATAL":
			return Level.SEVERE;
		case "OFF":
			return Level.OFF;
		case "ALL":
			return Level.ALL;
		default:
			return Level.INFO;
		}
	}

	private void log(final Level level, final Throwable t, final String format, final Object... args) {
		if (!logger.isLoggable(level)) {
			return;
		}
		Log4jHostLogger.nextMessageSerialNumber();
		final String text = TextUtil.format(format, args);
		final String message = title == null || title.isEmpty() ? text : "[" + title + "] " + text;
		if (t == null) {
			logger.logp(level, logger.getName(), null, message);
		} else {
			logger.logp(level, logger.getName(), null, message, t);
		}
	}

	@Override
	public void tracef(final String format, final Object... args) {
		log(Level.FINER, null, format, args);
	}

	@Override
	public void debugf(final String format, final Object... args) {
		log(Level.FINE, null, format, args);
	}

	@Override
	public void debugf(final Throwable t, final String format, final Object... args) {
		log(Level.FINE, t, format, args);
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
		log(Level.WARNING, null, format, args);
	}

	@Override
	public void warnf(final Throwable t, final String format, final Object... args) {
		log(Level.WARNING, t, format, args);
	}

	@Override
	public void errorf(final String format, final Object... args) {
		log(Level.SEVERE, null, format, args);
	}

	@Override
	public void errorf(final Throwable t, final String format, final Object... args) {
		log(Level.SEVERE, t, format, args);
	}

	@Override
	public void fatalf(final String format, final Object... args) {
		log(Level.SEVERE, null, format, args);
	}

	@Override
	public void fatalf(final Throwable t, final String format, final Object... args) {
		log(Level.SEVERE, t, format, args);
	}
}
