// Stand-in for the maker's utility library (uber.*): the loggers of a Log4j2 configuration.
package uber.prime.utils.log4j;

import java.util.ArrayList;
import java.util.List;

public final class Log4j2Configuration {
	private final Loggers loggers = new Loggers();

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
}
