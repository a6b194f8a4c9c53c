/*
 * Represents a session id as an immutable pair of GUID and sequence number, parsed from and
 * printed as its natural string. `increment` gives the next id under the same GUID, and the
 * database and directory names are derived from both parts. Equality, hashing and ordering use the
 * GUID's string and the number.
 */
package com.caldanix.cvt.core.types;

import java.util.Objects;

import uber.prime.types.GUID;

/**
 * Identifies a test session: the CVT's GUID plus a sequence number. The natural string form is
 * "guid:sequence"; a string without a colon is a bare sequence number under the zero GUID.
 */
public final class TestSessionId implements Comparable<TestSessionId> {

	public static final TestSessionId ZERO = new TestSessionId( GUID.ZERO, 0 );

	private static final char SEPARATOR = ':';

	private final GUID guid;
	private final long value;

	public TestSessionId( final GUID guid, final long value ) {
		this.guid = guid == null ? GUID.ZERO : guid;
		this.value = value;
	}

	/**
	 * @throws NumberFormatException if the sequence part is not a number.
	 */
	public TestSessionId( final String naturalString ) {
		final String text = naturalString == null ? "" : naturalString.trim();
		// The last colon splits, so the GUID part may itself hold colons; e.g. "abc:7" gives GUID
		// abc and 7, "7" gives the zero GUID and 7, and an empty string gives the zero GUID and 0.
		final int index = text.lastIndexOf( SEPARATOR );
		if( index < 0 ) {
			this.guid = GUID.ZERO;
			this.value = text.isEmpty() ? 0 : Long.parseLong( text );
		} else {
			this.guid = new GUID( text.substring( 0, index ) );
			this.value = Long.parseLong( text.substring( index + 1 ) );
		}
	}

	public GUID getGuid() {
		return guid;
	}

	public long getValue() {
		return value;
	}

	public TestSessionId increment() {
		// Returns a new id; this one is unchanged.
		return new TestSessionId( guid, value + 1 );
	}

	/**
	 * A legal id has a positive sequence number.
	 */
	public boolean isLegalId() {
		return value > 0;
	}

	public boolean isZero() {
		return value == 0;
	}

	/**
	 * @return the name of the Derby database that holds this session's tables.
	 */
	public String toDatabaseName() {
		return "TS_" + toDirectoryName();
	}

	/**
	 * @return a file-system safe name: the zero-padded sequence then the GUID's letters and digits.
	 */
	public String toDirectoryName() {
		// E.g. value 42 pads to 00000042 and the GUID loses every character that is not a letter
		// or digit; numbers longer than eight digits are not cut.
		return String.format( "%08d_%s", value, guid.getValue().replaceAll( "[^A-Za-z0-9]", "" ) );
	}

	public String toDisplayable() {
		return Long.toString( value );
	}

	public String toNaturalString() {
		return guid.getValue() + SEPARATOR + value;
	}

	@Override
	public int compareTo( final TestSessionId other ) {
		final int result = guid.getValue().compareTo( other.guid.getValue() );
		return result != 0 ? result : Long.compare( value, other.value );
	}

	@Override
	public boolean equals( final Object obj ) {
		if( !( obj instanceof TestSessionId ) ) {
			return false;
		}
		final TestSessionId other = (TestSessionId)obj;
		return value == other.value && guid.getValue().equals( other.guid.getValue() );
	}

	@Override
	public int hashCode() {
		return Objects.hash( guid.getValue(), value );
	}

	@Override
	public String toString() {
		return toNaturalString();
	}
}
