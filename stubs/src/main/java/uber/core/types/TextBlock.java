// Stand-in for the maker's utility library (uber.*): an immutable block of text lines.
package uber.core.types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbSimpleListAnnotation;

@JaxbElement(name = "text-block")
public final class TextBlock {
	@JaxbSimpleListAnnotation(name = "line", valueType = String.class)
	private final List<String> lines = new ArrayList<>();

	private TextBlock() {
	}

	public TextBlock(final Collection<String> lines) {
		this.lines.addAll(lines);
	}

	public TextBlock(final String[] lines) {
		this(Arrays.asList(lines));
	}

	public TextBlock(final TextBlock other) {
		this(other.lines);
	}

	public List<String> getLines() {
		return Collections.unmodifiableList(lines);
	}

	public boolean isEmpty() {
		return lines.isEmpty();
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof TextBlock && ((TextBlock) obj).lines.equals(lines);
	}

	@Override
	public int hashCode() {
		return lines.hashCode();
	}

	@Override
	public String toString() {
		return String.join(System.lineSeparator(), lines);
	}
}
