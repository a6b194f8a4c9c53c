// Stand-in for the maker's utility library (uber.*): a StringBuilder with printf-style appends.
package uber.prime.types;

import uber.prime.utils.TextUtil;

public final class UberStringBuilder implements CharSequence {
	private final StringBuilder sb = new StringBuilder();

	public UberStringBuilder() {
	}

	public UberStringBuilder(final String text) {
		sb.append(text);
	}

	public UberStringBuilder append(final String s) {
		sb.append(s);
		return this;
	}

	public UberStringBuilder append(final Object o) {
		sb.append(o);
		return this;
	}

	public UberStringBuilder append(final char c) {
		sb.append(c);
		return this;
	}

	public UberStringBuilder append(final int i) {
		sb.append(i);
		return this;
	}

	public UberStringBuilder append(final long l) {
		sb.append(l);
		return this;
	}

	public UberStringBuilder printf(final String format, final Object... args) {
		sb.append(TextUtil.format(format, args));
		return this;
	}

	/** printf followed by a line separator. */
	public UberStringBuilder println(final String format, final Object... args) {
		return printf(format, args).append(System.lineSeparator());
	}

	public boolean isEmpty() {
		return sb.length() == 0;
	}

	@Override
	public int length() {
		return sb.length();
	}

	@Override
	public char charAt(final int index) {
		return sb.charAt(index);
	}

	@Override
	public CharSequence subSequence(final int start, final int end) {
		return sb.subSequence(start, end);
	}

	@Override
	public String toString() {
		return sb.toString();
	}
}
