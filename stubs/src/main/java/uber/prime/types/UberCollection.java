// Stand-in for the maker's utility library (uber.*): a collection-like type that reports its size.
package uber.prime.types;

public interface UberCollection {
	int getSize();

	boolean isEmpty();
}
