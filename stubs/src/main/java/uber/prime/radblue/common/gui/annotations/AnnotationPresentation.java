// Stand-in for the maker's utility library (uber.*): describes how a getter is shown as a table column.
package uber.prime.radblue.common.gui.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.FIELD })
public @interface AnnotationPresentation {
	String name();

	int columnIndex() default -1;

	/** The enum whose values a cell may take; Void for free values. */
	Class<?> boundEnumList() default Void.class;
}
