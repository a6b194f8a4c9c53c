// Stand-in for the maker's utility library (uber.*): message digests through the JCE.
package uber.prime.radblue.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import uber.prime.types.UberStringBuilder;

public final class JCEUtil {
	private JCEUtil() {
	}

	public static class JCEUtilsException extends uber.prime.exceptions.UberException {
		private static final long serialVersionUID = 1L;

		public JCEUtilsException(final Throwable cause, final String format, final Object... args) {
			super(cause, format, args);
		}
	}

	/** The digest of the text's UTF-8 bytes. */
	public static byte[] computeDigest(final String algorithm, final UberStringBuilder text) throws JCEUtilsException {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.toString().getBytes(StandardCharsets.UTF_8));
		} catch (final NoSuchAlgorithmException e) {
			throw new JCEUtilsException(e, "Unknown digest %s", algorithm);
		}
	}
}
