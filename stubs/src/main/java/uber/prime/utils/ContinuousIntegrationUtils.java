// Stand-in for the maker's utility library (uber.*): tells whether the code runs under a CI server.
package uber.prime.utils;

public final class ContinuousIntegrationUtils {
	private ContinuousIntegrationUtils() {
	}

	/** True when the CI environment variable is set (as CI servers do). */
	public static boolean isInsideContinuousIntegration() {
		final String ci = System.getenv("CI");
		return ci != null && !ci.isEmpty() && !"false".equalsIgnoreCase(ci);
	}
}
