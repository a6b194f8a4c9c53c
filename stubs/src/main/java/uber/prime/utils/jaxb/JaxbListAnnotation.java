// Stand-in for the maker's utility library (uber.*): maps a List field to repeated child elements, one element name per item type.
package uber.prime.utils.jaxb;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JaxbListAnnotation {
	JaxbElementObjectAnnotation[] compositeTypes();

	int ordinal() default 0;
}
