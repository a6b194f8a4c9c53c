// Stand-in for the maker's utility library (uber.*): thread helpers that handle interruption.
package uber.prime.utils;

public final class ThreadUtil {
	private ThreadUtil() {
	}

	/** Waits for the thread to end; an interrupt is passed on to the calling thread. */
	public static void join(final Thread thread) {
		try {
			thread.join();
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Waits up to the timeout for the thread to end. */
	public static void join(final Thread thread, final uber.prime.types.UberDuration timeout) {
		try {
			thread.join(timeout.asMilliseconds());
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void sleep(final long millis) {
		try {
			Thread.sleep(millis);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
