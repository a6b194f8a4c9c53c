// Stand-in for the maker's utility library (uber.*): names the XML element a class maps to.
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JaxbElement {
	/** Element name; empty means derived from the class name. */
	String name() default "";

	String namespaceURI() default "";

	String schema() default "";

	/** Field names never mapped. */
	String[] transientFields() default {};

	/** When true, unmarshalling checks that the element has this name. */
	boolean validateName() default false;
}
