// Stand-in for the maker's utility library (uber.*): an immutable pair of values.
package uber.prime.types;

import java.util.Objects;

public final class TwoTuple<A, B> {
	private final A first;
	private final B second;

	public TwoTuple(final A first, final B second) {
		this.first = first;
		this.second = second;
	}

	public A getA() {
		return first;
	}

	public B getB() {
		return second;
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof TwoTuple)) {
			return false;
		}
		final TwoTuple<?, ?> o = (TwoTuple<?, ?>) obj;
		return Objects.equals(first, o.first) && Objects.equals(second, o.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
