// Stand-in for the maker's utility library (uber.*): shared random numbers.
package uber.prime.utils;

import java.util.concurrent.ThreadLocalRandom;

public final class RandomUtil {
	private RandomUtil() {
	}

	public static int nextInt(final int bound) {
		return ThreadLocalRandom.current().nextInt(bound);
	}

	public static long nextLong() {
		return ThreadLocalRandom.current().nextLong();
	}
}
