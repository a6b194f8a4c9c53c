// Stand-in for the maker's utility library (uber.*): maps a List of simple values to repeated text elements.
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbSimpleListAnnotation {
	/** Name of each item element. */
	String name();

	Class<?> valueType() default String.class;

	int ordinal() default 0;
}
