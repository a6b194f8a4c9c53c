// Stand-in for the maker's utility library (uber.*): facts about the Log4j2 setup that the logging runs on.
package uber.prime.utils;

import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;

import uber.prime.utils.log4j.Log4j2Configuration;

public final class Log4jUtil {
	private Log4jUtil() {
	}

	private static LoggerContext context() {
		return LoggerContext.getContext(false);
	}

	public static boolean isLog4j2() {
		return LogManager.getContext(false) instanceof LoggerContext;
	}

	/** The loggers of the loaded Log4j2 configuration. */
	public static Log4j2Configuration getLog4j2Configuration() {
		return new Log4j2Configuration(context().getConfiguration());
	}

	/** The file the loaded Log4j2 configuration came from, when it came from one. */
	public static UberOptional<URL> getLog4j2ConfigurationFileUrl() {
		final URL url = context().getConfiguration().getConfigurationSource().getURL();
		return url == null ? UberOptional.empty() : UberOptional.of(url);
	}

	public static boolean isDebugEnabled() {
		return LogManager.getRootLogger().isDebugEnabled();
	}
}
