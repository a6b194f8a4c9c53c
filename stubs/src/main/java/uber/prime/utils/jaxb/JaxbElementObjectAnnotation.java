// Stand-in for the maker's utility library (uber.*): maps a field to a child element holding a nested object.
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbElementObjectAnnotation {
	/** Child element name; empty means the name given by the type's JaxbElement, else the field name. */
	String name() default "";

	/** The type to create when reading; Object means the field type. */
	Class<?> type() default Object.class;

	boolean required() default false;

	/** When true, a null or empty value writes no element. */
	boolean ignoreIfEmpty() default false;

	/** Position among the child elements (lower first). */
	int ordinal() default 0;

	boolean validation() default true;
}
