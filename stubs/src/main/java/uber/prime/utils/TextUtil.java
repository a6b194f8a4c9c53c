// Stand-in for the maker's utility library (uber.*): text formatting helpers.
package uber.prime.utils;

import java.util.IllegalFormatException;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TextUtil {
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	private TextUtil() {
	}

	/** String.format; a pattern that does not match its arguments is returned with them appended. */
	public static String format(final String format, final Object... args) {
		if (format == null) {
			return "null";
		}
		if (args == null || args.length == 0) {
			return format;
		}
		try {
			return String.format(format, args);
		} catch (final IllegalFormatException e) {
			final StringBuilder sb = new StringBuilder(format);
			for (final Object a : args) {
				sb.append(' ').append(a);
			}
			return sb.toString();
		}
	}

	/** Replaces each ${name} with the named property; unknown names stay as they are. */
	public static String substitute(final String text, final Properties properties) {
		final Matcher m = VARIABLE.matcher(text);
		final StringBuffer sb = new StringBuffer();
		while (m.find()) {
			final String value = properties.getProperty(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static String[] hexDump(final byte[] data) {
		return hexDump(data, 16, true);
	}

	/** Lines of bytesPerLine hex bytes, each led by its offset, with the ASCII form when asked. */
	public static String[] hexDump(final byte[] data, final int bytesPerLine, final boolean showAscii) {
		final int width = bytesPerLine <= 0 ? 16 : bytesPerLine;
		final java.util.List<String> lines = new java.util.ArrayList<>();
		for (int offset = 0; offset < data.length; offset += width) {
			final StringBuilder sb = new StringBuilder(String.format("%08X ", offset));
			final StringBuilder ascii = new StringBuilder();
			for (int i = 0; i < width; i++) {
				if (offset + i < data.length) {
					final int b = data[offset + i] & 0xFF;
					sb.append(String.format(" %02X", b));
					ascii.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
				} else {
					sb.append("   ");
				}
			}
			if (showAscii) {
				sb.append("  ").append(ascii);
			}
			lines.add(sb.toString());
		}
		return lines.toArray(new String[0]);
	}

	/** Like substitute, with unknown names replaced by defaultValue. */
	public static String substitute(final String text, final Properties properties, final String defaultValue) {
		final Matcher m = VARIABLE.matcher(text);
		final StringBuffer sb = new StringBuffer();
		while (m.find()) {
			final String value = properties.getProperty(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : defaultValue));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** Trimmed, or "" for null. */
	public static String trim(final String s) {
		return s == null ? "" : s.trim();
	}

	public static String trimLeft(final String s) {
		return s == null ? "" : s.replaceAll("^\\s+", "");
	}

	public static String zeroPad(final int value, final int width) {
		return String.format("%0" + width + "d", value);
	}
}
