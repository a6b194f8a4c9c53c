// Stand-in for the maker's utility library (uber.*): Calendar helpers and the xsd:dateTime text form.
package uber.prime.utils;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.types.UberDuration;

public final class DateUtil {
	/** 1970-01-01T00:00:00Z. */
	public static final Calendar ZERO_CALENDAR = calendarOf(0L);

	/** 9999-12-31T23:59:59.999Z. */
	public static final Calendar FAR_IN_THE_FUTURE = calendarOf(253402300799999L);

	private static final DateTimeFormatter XML = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);
	private static final Pattern RELATIVE = Pattern.compile("([+-])\\s*(\\d+)\\s*([a-zA-Z]+)");

	private DateUtil() {
	}

	private static Calendar calendarOf(final long millis) {
		final Calendar c = new GregorianCalendar();
		c.setTimeInMillis(millis);
		return c;
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	/** Now. */
	public static Calendar newInstance() {
		return calendarOf(getCurrentTimeMillis());
	}

	/** The given instant (milliseconds since the epoch). */
	public static Calendar newInstance(final long millis) {
		return calendarOf(millis);
	}

	/** A copy. */
	public static Calendar newInstance(final Calendar calendar) {
		return (Calendar) calendar.clone();
	}

	public static String formatXML() {
		return formatXML(getCurrentTimeMillis());
	}

	public static String formatXML(final long millis) {
		return XML.format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
	}

	public static String formatXML(final Calendar calendar) {
		final ZoneId zone = calendar.getTimeZone().toZoneId();
		return XML.format(Instant.ofEpochMilli(calendar.getTimeInMillis()).atZone(zone));
	}

	/** Parses xsd:dateTime text (with or without fraction and offset; no offset means local time). */
	public static Calendar parseXML(final String text) {
		final String s = text.trim();
		try {
			return GregorianCalendar.from(OffsetDateTime.parse(s).toZonedDateTime());
		} catch (final DateTimeParseException e) {
			try {
				return GregorianCalendar.from(java.time.LocalDateTime.parse(s).atZone(ZoneId.systemDefault()));
			} catch (final DateTimeParseException e2) {
				throw new UberRuntimeException(e2, "Not an XML date-time: '%s'", text);
			}
		}
	}

	/** An XML date-time, or a time relative to now such as "+10 minutes" or "-1 hour". */
	public static Calendar parseDate(final String text) {
		final Matcher m = RELATIVE.matcher(text.trim());
		if (!m.matches()) {
			return parseXML(text);
		}
		final long amount = Long.parseLong(m.group(2)) * ("-".equals(m.group(1)) ? -1 : 1);
		final ZonedDateTime now = ZonedDateTime.now();
		final String unit = m.group(3).toLowerCase(Locale.ROOT);
		final ZonedDateTime result;
		if (unit.startsWith("ms") || unit.startsWith("milli")) {
			result = now.plusNanos(amount * 1000000L);
		} else if (unit.startsWith("s")) {
			result = now.plusSeconds(amount);
		} else if (unit.startsWith("min")) {
			result = now.plusMinutes(amount);
		} else if (unit.startsWith("h")) {
			result = now.plusHours(amount);
		} else if (unit.startsWith("d")) {
			result = now.plusDays(amount);
		} else if (unit.startsWith("w")) {
			result = now.plusWeeks(amount);
		} else if (unit.startsWith("mo")) {
			result = now.plusMonths(amount);
		} else if (unit.startsWith("y")) {
			result = now.plusYears(amount);
		} else {
			throw new UberRuntimeException("Unknown time unit in '%s'", text);
		}
		return GregorianCalendar.from(result);
	}

	/** True while now is before the calendar. */
	public static boolean before(final Calendar calendar) {
		return getCurrentTimeMillis() < calendar.getTimeInMillis();
	}

	public static boolean isNowLessThan(final Calendar calendar) {
		return before(calendar);
	}

	public static boolean before(final Calendar a, final Calendar b) {
		return a.getTimeInMillis() < b.getTimeInMillis();
	}

	public static boolean beforeOrEquals(final Calendar a, final Calendar b) {
		return a.getTimeInMillis() <= b.getTimeInMillis();
	}

	public static boolean afterOrEquals(final Calendar a, final Calendar b) {
		return a.getTimeInMillis() >= b.getTimeInMillis();
	}

	/** a - b in milliseconds. */
	public static long getDeltaInMillis(final Calendar a, final Calendar b) {
		return a.getTimeInMillis() - b.getTimeInMillis();
	}

	/** "HH:MM:SS.mmm" of the time between the two. */
	public static String deltaInHHMMSSmmm(final Calendar start, final Calendar end) {
		return deltaInHHMMSSmmm(Math.abs(end.getTimeInMillis() - start.getTimeInMillis()));
	}

	public static String deltaInHHMMSSmmm(final UberDuration duration) {
		return deltaInHHMMSSmmm(duration.asMilliseconds());
	}

	public static String deltaInHHMMSSmmm(final long millis) {
		final long ms = Math.abs(millis);
		return String.format("%s%02d:%02d:%02d.%03d", millis < 0 ? "-" : "", ms / 3600000L, ms / 60000L % 60, ms / 1000L % 60, ms % 1000L);
	}

	/** The calendar formatted with a java.text.SimpleDateFormat pattern. */
	public static String format(final Calendar calendar, final String pattern) {
		final java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(pattern, Locale.ROOT);
		f.setTimeZone(calendar.getTimeZone());
		return f.format(calendar.getTime());
	}

	/** "DD:HH:MM" of the time between the two. */
	public static String deltaInDDHHMM(final Calendar a, final Calendar b) {
		final long m = Math.abs(a.getTimeInMillis() - b.getTimeInMillis()) / 60000L;
		return String.format("%02d:%02d:%02d", m / 1440, m / 60 % 24, m % 60);
	}

	/** "MM:SS" of the time from now until the calendar. */
	public static String deltaInMMSS(final Calendar calendar) {
		return deltaInMMSS(calendar.getTimeInMillis() - getCurrentTimeMillis());
	}

	public static String deltaInMMSS(final long millis) {
		final long s = Math.abs(millis) / 1000L;
		return String.format("%s%02d:%02d", millis < 0 ? "-" : "", s / 60, s % 60);
	}
}
