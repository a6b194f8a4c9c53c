// Stand-in for the maker's utility library (uber.*): a failed JMX publish or connection.
package uber.prime.utils.jmx;

import uber.prime.exceptions.UberException;

public class JMXUtilException extends UberException {
	private static final long serialVersionUID = 1L;

	public JMXUtilException(final Throwable cause, final String format, final Object... args) {
		super(cause, format, args);
	}
}
