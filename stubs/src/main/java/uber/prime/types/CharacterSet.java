// Stand-in for the maker's utility library (uber.*): named character sets.
package uber.prime.types;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public enum CharacterSet {
	UTF8(StandardCharsets.UTF_8),
	ASCII(StandardCharsets.US_ASCII),
	ISO_8859_1(StandardCharsets.ISO_8859_1);

	private final Charset charset;

	CharacterSet(final Charset charset) {
		this.charset = charset;
	}

	public Charset getCharset() {
		return charset;
	}

	public String getName() {
		return charset.name();
	}

	@Override
	public String toString() {
		return charset.name();
	}
}
