// Stand-in for the maker's utility library (uber.*): tells whether the code runs inside the Eclipse IDE.
package uber.prime.utils;

public final class EclipseUtil {
	private EclipseUtil() {
	}

	/** False outside Eclipse: only an Eclipse launch sets the eclipse.* properties. */
	public static boolean isInsideOfEclipse() {
		return System.getProperty("eclipse.launcher") != null || System.getProperty("eclipse.home.location") != null;
	}

	/** Inside Eclipse, points the environment at the project working folder for the application. */
	public static void setupRunEnvironment(final String applicationName, final boolean createFolders) {
		if (!isInsideOfEclipse()) {
			return;
		}
		if (System.getProperty(UberEnvironment.ROOT_PROPERTY) == null) {
			System.setProperty(UberEnvironment.ROOT_PROPERTY, new java.io.File("target", applicationName.toLowerCase(java.util.Locale.ROOT)).getAbsolutePath());
		}
		if (createFolders) {
			new java.io.File(UberEnvironment.getConfigDirectory()).mkdirs();
			new java.io.File(UberEnvironment.getLogDirectory()).mkdirs();
		}
	}
}
