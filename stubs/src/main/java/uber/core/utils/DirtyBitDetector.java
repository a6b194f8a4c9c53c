// Stand-in for the maker's utility library (uber.*): compares the XML-mapped fields of two objects of one type.
package uber.core.utils;

import java.util.Objects;

import uber.prime.utils.ClassUtil;

/** Looks at the fields that carry a Jaxb annotation, or all fields when none does. */
public final class DirtyBitDetector<T> {
	private final T original;
	private final T updated;

	public DirtyBitDetector(final T original, final T updated) {
		this.original = original;
		this.updated = updated;
	}

	/** True when any compared field differs. */
	public boolean isDirty() {
		return isDirty(new String[0]);
	}

	/** True when any compared field other than the ignored ones differs. */
	public boolean isDirty(final String... ignoredFields) {
		if (original == null || updated == null) {
			return original != updated;
		}
		if (original.getClass() != updated.getClass()) {
			return true;
		}
		final java.util.List<ClassUtil.UberField> fields = ClassUtil.getAllFields(original.getClass());
		final boolean anyMapped = fields.stream().anyMatch(DirtyBitDetector::isMapped);
		for (final ClassUtil.UberField f : fields) {
			if (java.lang.reflect.Modifier.isStatic(f.getField().getModifiers()) || (anyMapped && !isMapped(f))
				|| java.util.Arrays.asList(ignoredFields).contains(f.getName())) {
				continue;
			}
			try {
				if (!Objects.deepEquals(f.getValue(original), f.getValue(updated))) {
					return true;
				}
			} catch (final ClassUtil.ClassUtilException e) {
				return true;
			}
		}
		return false;
	}

	private static boolean isMapped(final ClassUtil.UberField f) {
		for (final java.lang.annotation.Annotation a : f.getField().getAnnotations()) {
			if (a.annotationType().getName().startsWith("uber.prime.utils.jaxb.Jaxb")
				&& !a.annotationType().getSimpleName().equals("JaxbTransient")) {
				return true;
			}
		}
		return false;
	}
}
