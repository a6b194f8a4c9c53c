// Stand-in for the maker's utility library (uber.*): creates the threads that run the code's long and short tasks.
package uber.prime.threads;

import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadManagerUtil {
	private static final AtomicInteger COUNT = new AtomicInteger();

	private ThreadManagerUtil() {
	}

	public static Thread newInstance(final Runnable runnable) {
		return newInstance(runnable, "uber-thread-" + COUNT.incrementAndGet());
	}

	/** A new, not yet started, daemon thread. */
	public static Thread newInstance(final Runnable runnable, final String name) {
		final Thread t = new Thread(runnable, name);
		t.setDaemon(true);
		return t;
	}
}
