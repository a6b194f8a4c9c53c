// Stand-in for the maker's utility library (uber.*): an immutable length of time in milliseconds.
package uber.prime.types;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;

public final class UberDuration implements Serializable, Comparable<UberDuration> {
	private static final long serialVersionUID = 1L;

	public static final UberDuration C_0_SECONDS = new UberDuration(0L);
	public static final UberDuration C_100_MILLISECONDS = new UberDuration(100L);
	public static final UberDuration C_500_MILLISECONDS = new UberDuration(500L);
	public static final UberDuration C_1_SECOND = new UberDuration(1000L);
	public static final UberDuration C_2_SECONDS = new UberDuration(2000L);
	public static final UberDuration C_5_SECONDS = new UberDuration(5000L);
	public static final UberDuration C_10_SECONDS = new UberDuration(10000L);
	public static final UberDuration C_15_SECONDS = new UberDuration(15000L);
	public static final UberDuration C_30_SECONDS = new UberDuration(30000L);
	public static final UberDuration C_90_SECONDS = new UberDuration(90000L);
	public static final UberDuration C_1_MINUTE = new UberDuration(60000L);
	public static final UberDuration C_5_MINUTES = new UberDuration(300000L);
	public static final UberDuration C_1_DAY = new UberDuration(86400000L);

	private final long milliseconds;

	private UberDuration(final long milliseconds) {
		if (milliseconds < 0) {
			throw new IllegalArgumentException("A duration cannot be negative: " + milliseconds);
		}
		this.milliseconds = milliseconds;
	}

	public static UberDuration newInstance(final long milliseconds) {
		return new UberDuration(milliseconds);
	}

	public static UberDuration newInstance(final long amount, final TimeUnit unit) {
		return new UberDuration(unit.toMillis(amount));
	}

	public long asMilliseconds() {
		return milliseconds;
	}

	/** The duration in milliseconds. */
	public long getDuration() {
		return milliseconds;
	}

	public UberDuration add(final UberDuration other) {
		return new UberDuration(milliseconds + other.milliseconds);
	}

	public void sleep() {
		try {
			Thread.sleep(milliseconds);
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public int compareTo(final UberDuration o) {
		return Long.compare(milliseconds, o.milliseconds);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof UberDuration && ((UberDuration) obj).milliseconds == milliseconds;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(milliseconds);
	}

	@Override
	public String toString() {
		return milliseconds + " ms";
	}
}
