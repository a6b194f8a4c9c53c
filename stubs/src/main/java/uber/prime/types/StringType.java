// Stand-in for the maker's utility library (uber.*): a typed wrapper around a string value.
package uber.prime.types;

import java.io.Serializable;
import java.util.Objects;

public class StringType implements Serializable, Comparable<StringType> {
	private static final long serialVersionUID = 1L;

	private final String value;

	/** An empty value. */
	protected StringType() {
		this("");
	}

	public StringType(final String value) {
		this.value = Objects.requireNonNull(value, "value");
	}

	public String getValue() {
		return value;
	}

	public String toNaturalString() {
		return value;
	}

	@Override
	public int compareTo(final StringType o) {
		return value.compareTo(o.value);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj != null && obj.getClass() == getClass() && ((StringType) obj).value.equals(value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
