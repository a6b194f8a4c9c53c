// Stand-in for the maker's utility library (uber.*): a type that can render itself for display.
package uber.prime.types;

public interface Displayable {
	String toDisplayable();
}
