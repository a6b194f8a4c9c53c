// Stand-in for the maker's utility library (uber.*): system property helpers.
package uber.prime.utils;

import java.util.Properties;

public final class PropertiesUtil {
	private PropertiesUtil() {
	}

	public static Properties newProperties() {
		return new Properties();
	}

	public static boolean isPropertyDefined(final String name) {
		return System.getProperty(name) != null;
	}

	public static String getProperty(final String name, final String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	public static boolean getProperty(final String name, final boolean defaultValue) {
		final String value = System.getProperty(name);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static void setProperty(final String name, final String value) {
		System.setProperty(name, value);
	}
}
