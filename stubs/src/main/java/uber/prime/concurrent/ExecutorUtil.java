// Stand-in for the maker's utility library (uber.*): named executors on java.util.concurrent.
package uber.prime.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.LinkedBlockingQueue;

public final class ExecutorUtil {
	private ExecutorUtil() {
	}

	/** An executor service whose threads carry a name. */
	public interface UberExecutorService extends ExecutorService {
	}

	private static final class NamedExecutor extends ThreadPoolExecutor implements UberExecutorService {
		NamedExecutor(final String name, final int threads) {
			super(threads, threads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(), r -> {
				final Thread t = Executors.defaultThreadFactory().newThread(r);
				t.setName(name);
				t.setDaemon(true);
				return t;
			});
		}
	}

	public static UberExecutorService newSingleThreadExecutor(final String name) {
		return new NamedExecutor(name, 1);
	}
}
