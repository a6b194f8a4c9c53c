// Stand-in for the maker's utility library (uber.*): stream helpers.
package uber.prime.utils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;

public final class StreamUtil {
	private StreamUtil() {
	}

	/** Closes quietly; null is ignored. */
	public static void close(final Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (final IOException e) {
				// closing quietly
			}
		}
	}

	public static class StreamUtilException extends uber.prime.exceptions.UberException {
		private static final long serialVersionUID = 1L;

		public StreamUtilException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	public static long copy(final InputStream in, final OutputStream out) throws StreamUtilException {
		try {
			return in.transferTo(out);
		} catch (final IOException e) {
			throw new StreamUtilException(e, "Unable to copy: %s", e.getMessage());
		}
	}

	/** Reads the stream to its end; a read failure is thrown unchecked. */
	public static byte[] readStreamAsBytes(final InputStream in) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			in.transferTo(out);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
