// Stand-in for the maker's utility library (uber.*): the application's root, config, log and help folders.
package uber.prime.utils;

import java.io.File;

/**
 * Everything lives under one working folder: the system property uber.core.root, or the
 * current folder. Below it are conf/, logs/ and help/.
 */
public final class UberEnvironment {
	public static final String ROOT_PROPERTY = "uber.core.root";

	private UberEnvironment() {
	}

	public static String getRootDirectory() {
		return new File(System.getProperty(ROOT_PROPERTY, ".")).getAbsolutePath();
	}

	public static String getConfigDirectory() {
		return getRootDirectory() + File.separator + "conf";
	}

	public static String getLogDirectory() {
		return getRootDirectory() + File.separator + "logs";
	}

	public static String getHelpDirectory() {
		return getRootDirectory() + File.separator + "help";
	}

	public static String getConfigFile(final String name) {
		return getConfigDirectory() + File.separator + name;
	}

	public static String getLogFile(final String name) {
		return getLogDirectory() + File.separator + name;
	}

	/** Uses the JDK's own XSLT transformer unless another one has been chosen. */
	public static void configureXmlTransformerFactory() {
		if (System.getProperty("javax.xml.transform.TransformerFactory") == null) {
			System.setProperty("javax.xml.transform.TransformerFactory",
				"com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		}
	}
}
