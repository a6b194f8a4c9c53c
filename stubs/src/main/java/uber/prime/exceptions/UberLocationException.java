// Stand-in for the maker's utility library (uber.*): marks the code location (its stack trace) in a log entry.
package uber.prime.exceptions;

public class UberLocationException extends UberRuntimeException {
	private static final long serialVersionUID = 1L;

	public UberLocationException() {
		super("location");
	}

	public UberLocationException(final String format, final Object... args) {
		super(format, args);
	}
}
