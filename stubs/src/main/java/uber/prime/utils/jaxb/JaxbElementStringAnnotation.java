// Stand-in for the maker's utility library (uber.*): maps a field to a child element holding text.
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbElementStringAnnotation {
	String name() default "";

	boolean required() default false;

	String defaultValue() default JaxbElementAttributeAnnotation.NO_DEFAULT;

	boolean ignoreIfEmpty() default false;

	int ordinal() default 0;

	/** Trim the text when reading. */
	boolean trim() default true;
}
