// Stand-in for the maker's utility library (uber.*): runs initThread once, then execute repeatedly until shut down.
package uber.prime.threads;

import uber.prime.logger.LoggerFacade;
import uber.prime.logger.LoggerProvider;
import uber.prime.logger.ModernLogger;
import uber.prime.types.UberDuration;

public abstract class LongRunningThreadSkeleton extends LoggerProvider implements LongRunningThread {
	private static final java.util.concurrent.atomic.AtomicLong SERIAL_NUMBERS = new java.util.concurrent.atomic.AtomicLong();

	private final String title;
	private final long serialNumber = SERIAL_NUMBERS.incrementAndGet();
	private volatile boolean running = true;
	private volatile Thread thread;
	private volatile CauseOfDeath causeOfDeath = CauseOfDeath.NONE;
	private volatile LongRunningThreadListener listener;

	protected LongRunningThreadSkeleton(final String title, final ModernLogger logger) {
		super(logger);
		this.title = title;
	}

	protected LongRunningThreadSkeleton(final String title, final Class<?> clazz, final String loggerTitle) {
		super(LoggerFacade.getInstanceByClassName(clazz, loggerTitle));
		this.title = title;
	}

	/** One step of work; called over and over while running. */
	protected abstract void execute() throws Exception;

	/** Called once on the thread before the first execute. */
	protected void initThread() {
	}

	/** Called once on the thread after the last execute. */
	protected void exitThread() {
	}

	@Override
	public final void run() {
		thread = Thread.currentThread();
		try {
			initThread();
			while (running && !Thread.currentThread().isInterrupted()) {
				execute();
			}
			causeOfDeath = CauseOfDeath.NORMAL;
		} catch (final InterruptedException e) {
			causeOfDeath = CauseOfDeath.NORMAL;
		} catch (final Throwable t) {
			causeOfDeath = running ? CauseOfDeath.UNCAUGHT_EXCEPTION : CauseOfDeath.NORMAL;
			if (causeOfDeath == CauseOfDeath.UNCAUGHT_EXCEPTION) {
				errorf(t, "Thread %s died", title);
			}
		} finally {
			running = false;
			try {
				exitThread();
			} finally {
				final LongRunningThreadListener l = listener;
				if (l != null) {
					l.threadDied(this);
				}
			}
		}
	}

	/** Numbers the instances of this class in creation order, from 1. */
	public long getSerialNumber() {
		return serialNumber;
	}

	public String getTitle() {
		return title;
	}

	public void setListener(final LongRunningThreadListener listener) {
		this.listener = listener;
	}

	@Override
	public CauseOfDeath getCauseOfDeath() {
		return causeOfDeath;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	public void setRunning(final boolean running) {
		this.running = running;
	}

	public void shutdown() {
		shutdown(UberDuration.C_5_SECONDS);
	}

	public void shutdown(final long timeoutInMilliseconds) {
		shutdown(UberDuration.newInstance(timeoutInMilliseconds));
	}

	/** Stops the loop, interrupts the thread and waits for it up to the timeout. */
	@Override
	public void shutdown(final UberDuration timeout) {
		running = false;
		final Thread t = thread;
		if (t != null && t != Thread.currentThread()) {
			t.interrupt();
			try {
				t.join(timeout.asMilliseconds());
			} catch (final InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public String toString() {
		return title;
	}
}
