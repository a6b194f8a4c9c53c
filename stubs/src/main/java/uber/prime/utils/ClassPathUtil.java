// Stand-in for the maker's utility library (uber.*): finds files through the class path.
package uber.prime.utils;

import java.io.File;
import java.net.URL;

public final class ClassPathUtil {
	private ClassPathUtil() {
	}

	/** The file for a class path resource, or null when it is not a plain file on the class path. */
	public static File findFileOnClassPath(final String name) {
		final ClassLoader cl = Thread.currentThread().getContextClassLoader() != null
			? Thread.currentThread().getContextClassLoader() : ClassPathUtil.class.getClassLoader();
		final URL url = cl.getResource(name);
		return url == null || !"file".equals(url.getProtocol()) ? null : UrlUtil.getFile(url);
	}
}
