// Stand-in for the maker's utility library (uber.*): facts about the Log4j2 setup; logging here runs on java.util.logging, so there is none.
package uber.prime.utils;

import java.net.URL;

import uber.prime.utils.log4j.Log4j2Configuration;

public final class Log4jUtil {
	private Log4jUtil() {
	}

	public static boolean isLog4j2() {
		return false;
	}

	/** No Log4j2 configuration is loaded. */
	public static Log4j2Configuration getLog4j2Configuration() {
		return null;
	}

	/** The java.util.logging configuration file, when one is set. */
	public static UberOptional<URL> getLog4j2ConfigurationFileUrl() {
		final String file = System.getProperty("java.util.logging.config.file");
		return file == null ? UberOptional.empty() : UberOptional.of(UrlUtil.newInstance(new java.io.File(file)));
	}

	public static boolean isDebugEnabled() {
		return java.util.logging.Logger.getLogger("").isLoggable(java.util.logging.Level.FINE);
	}
}
