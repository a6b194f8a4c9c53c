// Stand-in for the maker's utility library (uber.*): URL construction without checked exceptions.
package uber.prime.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import uber.prime.exceptions.UberRuntimeException;

public final class UrlUtil {
	private UrlUtil() {
	}

	public static URL newInstance(final String url) {
		try {
			return new URL(url);
		} catch (final MalformedURLException e) {
			throw new UberRuntimeException(e, "Bad URL '%s'", url);
		}
	}

	public static URL newInstance(final File file) {
		try {
			return file.toURI().toURL();
		} catch (final MalformedURLException e) {
			throw new UberRuntimeException(e, "Bad file URL for %s", file);
		}
	}

	/** The local file a file: URL names. */
	public static File getFile(final URL url) {
		try {
			return new File(url.toURI());
		} catch (final URISyntaxException | IllegalArgumentException e) {
			return new File(url.getPath());
		}
	}
}
