// Stand-in for the maker's utility library (uber.*): maps a Map of strings to a wrapper element of entry elements with key and value attributes.
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbSimpleMapAnnotation {
	/** Wrapper element name. */
	String name();

	int ordinal() default 0;
}
