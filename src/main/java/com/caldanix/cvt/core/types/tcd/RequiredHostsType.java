/*
 * Parses a host count written as a number with an optional trailing plus, and checks whether an
 * available count meets it.
 */
package com.caldanix.cvt.core.types.tcd;

/**
 * A number of hosts: "1" means exactly one, "2+" means two or more.
 */
public final class RequiredHostsType {

	private final int count;

	private final boolean orMore;

	public RequiredHostsType( final String value ) {
		final String text = value.trim();
		this.orMore = text.endsWith( "+" );
		// Example: " 2 + " trims to "2 +", which ends with "+", so orMore is true and "2 " trims
		// to 2. Text that is not a number throws NumberFormatException.
		this.count = Integer.parseInt( orMore ? text.substring( 0, text.length() - 1 ).trim() : text );
	}

	public static RequiredHostsType newInstance( final String value ) {
		return new RequiredHostsType( value );
	}

	/**
	 * True when the hosts at hand (a plain count) are enough for this requirement: as many as it
	 * names, or more when it ends in "+".
	 */
	public boolean greaterThanOrEqual( final RequiredHostsType available ) {
		// Example: requirement "2+" against an available "3" gives true, while requirement "2"
		// against "3" gives false because without the plus the counts must match exactly. A plus
		// on the available side is ignored.
		return orMore ? available.count >= count : available.count == count;
	}

	@Override
	public boolean equals( final Object obj ) {
		return obj instanceof RequiredHostsType && ((RequiredHostsType) obj).count == count && ((RequiredHostsType) obj).orMore == orMore;
	}

	@Override
	public int hashCode() {
		// Doubles the count and adds the flag, so "2" and "2+" hash differently, in line with
		// equals.
		return count * 2 + (orMore ? 1 : 0);
	}

	@Override
	public String toString() {
		return count + (orMore ? "+" : "");
	}
}
