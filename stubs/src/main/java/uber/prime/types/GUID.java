// Stand-in for the maker's utility library (uber.*): 128-bit identifier written as {xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx}.
package uber.prime.types;

import java.io.Serializable;
import java.util.Locale;
import java.util.UUID;

public final class GUID implements Serializable, Comparable<GUID>, Displayable {
	private static final long serialVersionUID = 1L;

	public static final GUID ZERO = new GUID(new UUID(0L, 0L));

	private final UUID uuid;

	public GUID() {
		this(UUID.randomUUID());
	}

	public GUID(final String value) {
		String s = value == null ? "" : value.trim();
		if (s.startsWith("{") && s.endsWith("}")) {
			s = s.substring(1, s.length() - 1);
		}
		this.uuid = UUID.fromString(s);
	}

	private GUID(final UUID uuid) {
		this.uuid = uuid;
	}

	public static GUID newInstance() {
		return new GUID();
	}

	public String getGuid() {
		return toString();
	}

	public String getValue() {
		return toString();
	}

	public boolean isZero() {
		return uuid.getMostSignificantBits() == 0L && uuid.getLeastSignificantBits() == 0L;
	}

	/** Without the braces. */
	public String toNaturalString() {
		return uuid.toString().toUpperCase(Locale.ROOT);
	}

	/** For people: without the braces. */
	@Override
	public String toDisplayable() {
		return toNaturalString();
	}

	@Override
	public String toString() {
		return "{" + toNaturalString() + "}";
	}

	@Override
	public int compareTo(final GUID o) {
		return uuid.compareTo(o.uuid);
	}

	@Override
	public boolean equals(final Object obj) {
		return obj instanceof GUID && ((GUID) obj).uuid.equals(uuid);
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}
}
