// Stand-in for the maker's utility library (uber.*): a logger with printf-style methods, optionally led by a Throwable.
package uber.prime.logger;

public interface ModernLogger {
	String getName();

	boolean isDebugEnabled();

	boolean isInfoEnabled();

	/** Level name: TRACE, DEBUG, INFO, WARN, ERROR, FATAL, OFF or ALL. */
	void setEffectiveLevel(String level);

	void tracef(String format, Object... args);

	void debugf(String format, Object... args);

	void debugf(Throwable t, String format, Object... args);

	void infof(String format, Object... args);

	void infof(Throwable t, String format, Object... args);

	void warnf(String format, Object... args);

	void warnf(Throwable t, String format, Object... args);

	void errorf(String format, Object... args);

	void errorf(Throwable t, String format, Object... args);

	void fatalf(String format, Object... args);

	void fatalf(Throwable t, String format, Object... args);
}
