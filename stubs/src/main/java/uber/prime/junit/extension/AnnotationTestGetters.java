// Stand-in for the maker's utility library (uber.*): tells the getter tests which getters of a class to skip.
package uber.prime.junit.extension;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AnnotationTestGetters {
	/** Comma-separated getter names. */
	String ignoreGetters() default "";
}
