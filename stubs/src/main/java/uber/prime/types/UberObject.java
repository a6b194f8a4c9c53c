// Stand-in for the maker's utility library (uber.*): a type with a natural (human readable) string form.
package uber.prime.types;

public interface UberObject {
	String toNaturalString();
}
