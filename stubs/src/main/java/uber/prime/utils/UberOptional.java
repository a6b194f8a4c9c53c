// Stand-in for the maker's utility library (uber.*): an optional value.
package uber.prime.utils;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class UberOptional<T> {
	private static final UberOptional<?> EMPTY = new UberOptional<>(null);

	private final T value;

	private UberOptional(final T value) {
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public static <T> UberOptional<T> empty() {
		return (UberOptional<T>) EMPTY;
	}

	public static <T> UberOptional<T> of(final T value) {
		return new UberOptional<>(Objects.requireNonNull(value, "value"));
	}

	public static <T> UberOptional<T> ofNullable(final T value) {
		return value == null ? empty() : new UberOptional<>(value);
	}

	public boolean isPresent() {
		return value != null;
	}

	public boolean isMissing() {
		return value == null;
	}

	public <X extends Throwable> T orElseThrow(final Supplier<? extends X> exception) throws X {
		if (value == null) {
			throw exception.get();
		}
		return value;
	}

	public boolean isEmpty() {
		return value == null;
	}

	public T get() {
		if (value == null) {
			throw new NoSuchElementException("No value present");
		}
		return value;
	}

	public T orElse(final T other) {
		return value != null ? value : other;
	}

	public T orElseGet(final Supplier<? extends T> other) {
		return value != null ? value : other.get();
	}

	public void ifPresent(final Consumer<? super T> action) {
		if (value != null) {
			action.accept(value);
		}
	}

	public <U> UberOptional<U> map(final Function<? super T, ? extends U> mapper) {
		return value == null ? empty() : ofNullable(mapper.apply(value));
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof UberOptional && Objects.equals(((UberOptional<?>) obj).value, value);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(value);
	}

	@Override
	public String toString() {
		return value == null ? "UberOptional.empty" : "UberOptional[" + value + "]";
	}
}
