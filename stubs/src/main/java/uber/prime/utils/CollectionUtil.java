// Stand-in for the maker's utility library (uber.*): factories for named collections and small collection helpers.
package uber.prime.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/** The name arguments only document what a collection holds. */
public final class CollectionUtil {
	private CollectionUtil() {
	}

	public static <T> List<T> newArrayList(final String name) {
		return new ArrayList<>();
	}

	public static <T> List<T> newConcurrentArrayList(final String name) {
		return new CopyOnWriteArrayList<>();
	}

	public static <T> Queue<T> newConcurrentLinkedQueue(final String name, final Class<T> type) {
		return new ConcurrentLinkedQueue<>();
	}

	/** An insertion-ordered set. */
	public static <T> Set<T> newSet(final String name, final Class<T> type) {
		return new LinkedHashSet<>();
	}

	public static <T> TreeSet<T> newTreeSet(final String name, final Class<T> type) {
		return new TreeSet<>();
	}

	/** An insertion-ordered map. */
	public static <K, V> Map<K, V> newMap(final String name, final Class<K> keyType) {
		return new LinkedHashMap<>();
	}

	public static <K, V> Map<K, V> newMap(final int capacity) {
		return new LinkedHashMap<>(capacity);
	}

	public static <K, V> TreeMap<K, V> newTreeMap(final String name, final Class<K> keyType) {
		return new TreeMap<>();
	}

	@SafeVarargs
	public static <T> List<T> asList(final T... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/** A modifiable list holding the one item. */
	public static <T> List<T> asCollection(final T item) {
		final List<T> list = new ArrayList<>();
		list.add(item);
		return list;
	}

	/** "[a, b, c]". */
	public static String toString(final Collection<?> collection) {
		return String.valueOf(collection);
	}

	/** The element at index, or null when out of range. */
	public static <T> T get(final List<T> list, final int index) {
		return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
	}

	/** The first element, or null when empty. */
	public static <T> T getFirst(final Collection<T> collection) {
		return collection == null || collection.isEmpty() ? null : collection.iterator().next();
	}

	/** True when both hold the same elements, whatever the order. */
	public static boolean sameValues(final Collection<?> a, final Collection<?> b) {
		if (a == null || b == null) {
			return a == b;
		}
		return a.size() == b.size() && new HashSet<Object>(a).equals(new HashSet<Object>(b));
	}
}
