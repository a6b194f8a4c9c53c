// Stand-in for the maker's utility library (uber.*): maps a field to an XML attribute.
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbElementAttributeAnnotation {
	/** The value of defaultValue() when none is given: the field keeps its value. */
	String NO_DEFAULT = "\u0000";

	/** Attribute name; empty means the field name. */
	String name() default "";

	/** Empty or "##unqualfied" / "##unqualified": an attribute without namespace. */
	String namespaceURI() default "";

	boolean required() default false;

	String defaultValue() default NO_DEFAULT;

	/** Converts between the attribute text and the field type; see {@link JaxbAttributeFactory}. */
	Class<?> factory() default Void.class;
}
