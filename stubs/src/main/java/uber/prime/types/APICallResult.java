// Stand-in for the maker's utility library (uber.*): the outcome of an API call: success, or an error with a message.
package uber.prime.types;

import uber.prime.utils.TextUtil;

public class APICallResult {
	private final boolean error;
	private final String message;
	private final Object argument;

	/** A successful result. */
	public APICallResult() {
		this(false, "", null);
	}

	/** An error result with the given message. */
	public APICallResult(final String format, final Object... args) {
		this(true, TextUtil.format(format, args), null);
	}

	public APICallResult(final boolean error, final String message) {
		this(error, message, null);
	}

	public APICallResult(final APICallResult other) {
		this(other.error, other.message, other.argument);
	}

	protected APICallResult(final boolean error, final String message, final Object argument) {
		this.error = error;
		this.message = message == null ? "" : message;
		this.argument = argument;
	}

	public Object getArgument() {
		return argument;
	}

	public String getMessage() {
		return message;
	}

	public boolean isError() {
		return error;
	}

	public boolean isSuccess() {
		return !error;
	}

	@Override
	public String toString() {
		return error ? "ERROR: " + message : "SUCCESS" + (message.isEmpty() ? "" : ": " + message);
	}
}
