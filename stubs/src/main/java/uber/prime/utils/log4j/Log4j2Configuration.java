// Stand-in for the maker's utility library (uber.*): the loggers of a Log4j2 configuration.
package uber.prime.utils.log4j;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;

/** The root logger is listed as "root", the name the configuration file gives it. */
public final class Log4j2Configuration {
	public static final String ROOT_NAME = "root";

	private final Loggers loggers = new Loggers();

	public Log4j2Configuration(final Configuration configuration) {
		for (final LoggerConfig config : configuration.getLoggers().values()) {
			final String name = LogManager.ROOT_LOGGER_NAME.equals(config.getName()) ? ROOT_NAME : config.getName();
			loggers.list.add(new LoggerDef(name, config.getLevel().name()));
		}
	}

	public Loggers getLoggers() {
		return loggers;
	}

	public static final class Loggers {
		private final List<AbstractLoggerDef> list = new ArrayList<>();

		public List<AbstractLoggerDef> getLoggers() {
			return list;
		}
	}

	public abstract static class AbstractLoggerDef {
		private final String name;
		private final String level;

		protected AbstractLoggerDef(final String name, final String level) {
			this.name = name;
			this.level = level;
		}

		public String getName() {
			return name;
		}

		public String getLevel() {
			return level;
		}
	}

	/** A logger of the configuration, the root included. */
	public static final class LoggerDef extends AbstractLoggerDef {
		LoggerDef(final String name, final String level) {
			super(name, level);
		}
	}
}
