// Stand-in for the maker's utility library (uber.*): numbers every message logged through it, so a log entry can be referenced later.
package uber.prime.logger;

import java.util.concurrent.atomic.AtomicLong;

/** Every message written through a LoggerFacade logger gets the next serial number. */
public final class Log4jHostLogger {
	private static final AtomicLong SERIAL = new AtomicLong();

	private Log4jHostLogger() {
	}

	/** Records one logged message and returns its serial number. */
	static long nextMessageSerialNumber() {
		return SERIAL.incrementAndGet();
	}

	/** The serial number of the last message logged, 0 before any. */
	public static long getLastMessageSerialNumber() {
		return SERIAL.get();
	}
}
