/*
 * Parses and formats test case ids. `newInstance` trims the text and picks `TestCaseIdV2` for a
 * GUID in braces. The other methods derive the class abbreviation, G2S class name, device class,
 * test case class name and TCD file name from the one stored string. Equality, hashing and
 * ordering use only that string.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import uber.prime.types.Displayable;

/**
 * A test case id such as EH-COR-00004: the G2S class abbreviation, the functional group and a
 * number. Its test case class is com.caldanix.cvt.testcases.eventhandler.EH_COR_00004 and its TCD
 * file EH-COR-00004.tcd. Ids written as a GUID in braces are version 2 ids (see TestCaseIdV2).
 */
public class TestCaseId implements Comparable<TestCaseId>, Displayable {

	/**
	 * The empty id; newInstance( null ) and newInstance( "" ) build ids equal to it.
	 */
	public static final TestCaseId EMPTY = new TestCaseId( "" );

	/** G2S class abbreviation to G2S class element name. */
	private static final Map<String, String> CLASS_NAMES = new TreeMap<>();

	static {
		// Keys are matched case-sensitively, and an abbreviation missing here falls back to its
		// lowercase form in getClassName.
		CLASS_NAMES.put( "BN", "bonus" );
		CLASS_NAMES.put( "CB", "cabinet" );
		CLASS_NAMES.put( "CC", "commConfig" );
		CLASS_NAMES.put( "CM", "communications" );
		CLASS_NAMES.put( "DL", "download" );
		CLASS_NAMES.put( "EH", "eventHandler" );
		CLASS_NAMES.put( "GA", "gat" );
		CLASS_NAMES.put( "GP", "gamePlay" );
		CLASS_NAMES.put( "JP", "handpay" );
		CLASS_NAMES.put( "MT", "meters" );
		CLASS_NAMES.put( "NA", "noteAcceptor" );
		CLASS_NAMES.put( "OC", "optionConfig" );
		CLASS_NAMES.put( "TR", "transport" );
		CLASS_NAMES.put( "WT", "wat" );
	}

	private final String value;

	protected TestCaseId( final String value ) {
		this.value = value;
	}

	/**
	 * A TestCaseIdV2 for a GUID in braces, otherwise a plain id.
	 */
	public static TestCaseId newInstance( final String value ) {
		// Null becomes empty and spaces are trimmed before the GUID check, so " {ab-12} " gives a
		// TestCaseIdV2.
		final String text = value == null ? "" : value.trim();
		if( TestCaseIdV2.isGuid( text ) ) {
			return new TestCaseIdV2( text );
		}
		return new TestCaseId( text );
	}

	public static boolean isV2( final TestCaseId testCaseId ) {
		return testCaseId instanceof TestCaseIdV2;
	}

	/**
	 * E.g. "EH" for EH-COR-00004; empty when the id has no dash.
	 */
	public String getClassAbbreviation() {
		final int dash = value.indexOf( '-' );
		return dash < 0 ? "" : value.substring( 0, dash );
	}

	/**
	 * The G2S class element name, e.g. "eventHandler" for EH-COR-00004.
	 */
	public String getClassName() {
		final String name = CLASS_NAMES.get( getClassAbbreviation() );
		// Unknown abbreviations are lowercased, e.g. XY-ABC-00001 gives "xy".
		return name == null ? getClassAbbreviation().toLowerCase( Locale.ROOT ) : name;
	}

	/**
	 * The device class of the G2S class the id names, e.g. G2S_eventHandler for EH-COR-00004.
	 */
	public DeviceClass getDeviceClass() {
		return DeviceClass.getInstanceByElementName( getClassName() );
	}

	public String getValue() {
		return value;
	}

	/**
	 * The test case class, e.g. com.caldanix.cvt.testcases.eventhandler.EH_COR_00004.
	 */
	public String toClassName() {
		// E.g. EH-COR-00004: class name eventHandler is lowercased to eventhandler and dashes
		// become underscores, giving com.caldanix.cvt.testcases.eventhandler.EH_COR_00004.
		return "com.caldanix.cvt.testcases." + getClassName().toLowerCase( Locale.ROOT ) + "." + value.replace( '-', '_' );
	}

	@Override
	public String toDisplayable() {
		return value;
	}

	public String toFileName() {
		return value + ".tcd";
	}

	public String toNaturalString() {
		return value;
	}

	@Override
	public int compareTo( final TestCaseId other ) {
		// Plain case-sensitive String order; a null other throws NullPointerException.
		return value.compareTo( other.value );
	}

	@Override
	public boolean equals( final Object obj ) {
		// Compares only the string, so ids of either class with the same text are equal.
		return obj instanceof TestCaseId && ((TestCaseId) obj).value.equals( value );
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
