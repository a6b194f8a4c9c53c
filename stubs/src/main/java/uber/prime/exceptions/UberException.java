// Stand-in for the maker's utility library (uber.*): checked base exception with printf-style messages.
package uber.prime.exceptions;

import uber.prime.utils.TextUtil;

public class UberException extends Exception {
	private static final long serialVersionUID = 1L;

	public UberException() {
		super();
	}

	public UberException(final String message) {
		super(message);
	}

	public UberException(final String format, final Object... args) {
		super(TextUtil.format(format, args));
	}

	public UberException(final Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public UberException(final Throwable cause, final String format, final Object... args) {
		super(TextUtil.format(format, args), cause);
	}
}
