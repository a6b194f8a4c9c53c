// Stand-in for the maker's utility library (uber.*): maps a Map field to a wrapper element of value objects; keys come from keyMethod on each value.
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbMapAnnotation {
	/** Wrapper element name. */
	String name();

	String namespaceURI() default "";

	/** No-argument method of the value that returns its key. */
	String keyMethod();

	Class<?> valueType();

	int ordinal() default 0;
}
