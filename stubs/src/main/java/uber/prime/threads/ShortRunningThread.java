// Stand-in for the maker's utility library (uber.*): a one-shot task: execute runs once, and failures are logged.
package uber.prime.threads;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;

public abstract class ShortRunningThread extends LoggerProvider implements Runnable {
	protected ShortRunningThread() {
		super(LoggerFacade.getInstance());
	}

	protected ShortRunningThread(final String title) {
		super(LoggerFacade.getInstance(ShortRunningThread.class.getName(), title));
	}

	protected ShortRunningThread(final Class<?> clazz, final String title) {
		super(clazz, title);
	}

	protected ShortRunningThread(final ModernLogger logger) {
		super(logger);
	}

	protected abstract void execute() throws Exception;

	@Override
	public final void run() {
		try {
			execute();
		} catch (final Exception e) {
			errorf(e, "Short running thread failed: %s", e.getMessage());
		}
	}
}
