// Stand-in for the maker's utility library (uber.*): URI conversion without checked exceptions.
package uber.core.utils;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import uber.prime.exceptions.UberRuntimeException;

public final class UriUtil {
	private UriUtil() {
	}

	public static URI buildUri(final URL url) {
		try {
			return url.toURI();
		} catch (final URISyntaxException e) {
			throw new UberRuntimeException(e, "Bad URI %s", url);
		}
	}
}
