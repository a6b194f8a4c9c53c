// Stand-in for the maker's utility library (uber.*): a thread that loops until shut down and reports its end.
package uber.prime.threads;

import uber.prime.types.UberDuration;

public interface LongRunningThread extends Runnable {
	enum CauseOfDeath {
		/** Still running, or never started. */
		NONE,
		/** Ended by shutdown or by clearing running. */
		NORMAL,
		UNCAUGHT_EXCEPTION
	}

	/** Told when a thread ends. */
	interface LongRunningThreadListener {
		void threadDied(LongRunningThread thread);
	}

	CauseOfDeath getCauseOfDeath();

	boolean isRunning();

	void shutdown(UberDuration timeout);
}
