// Stand-in for the maker's utility library (uber.*): unchecked base exception with printf-style messages.
package uber.prime.exceptions;

import uber.prime.utils.TextUtil;

public class UberRuntimeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UberRuntimeException() {
		super();
	}

	public UberRuntimeException(final String message) {
		super(message);
	}

	public UberRuntimeException(final String format, final Object... args) {
		super(TextUtil.format(format, args));
	}

	public UberRuntimeException(final Throwable cause) {
		super(cause == null ? null : cause.getMessage(), cause);
	}

	public UberRuntimeException(final Throwable cause, final String format, final Object... args) {
		super(TextUtil.format(format, args), cause);
	}
}
