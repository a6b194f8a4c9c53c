// Stand-in for the maker's utility library (uber.*): converts an attribute value to and from its text; named by JaxbElementAttributeAnnotation.factory.
package uber.prime.utils.jaxb;

public interface JaxbAttributeFactory<T> {
	T fromString(String text);

	String toString(T value);
}
