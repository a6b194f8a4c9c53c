/*
 * Gives a braces-wrapped GUID id its own class and file names, and no class abbreviation.
 */
package com.caldanix.cvt.core.types;

import java.util.regex.Pattern;

/**
 * A version 2 test case id: a GUID in braces. Its definition and class come from an authority
 * (AuthorityService); the class is named after the GUID, e.g. com.caldanix.cvt.testcases.v2.TC_0A1B...
 */
public final class TestCaseIdV2 extends TestCaseId {

	private static final Pattern GUID = Pattern.compile( "\\{[0-9A-Fa-f-]+\\}" );

	TestCaseIdV2( final String value ) {
		super( value );
	}

	static boolean isGuid( final String text ) {
		return GUID.matcher( text ).matches();
	}

	@Override
	public String getClassAbbreviation() {
		return "";
	}

	@Override
	public String toClassName() {
		// Braces and dashes are dropped and letters uppercased, e.g. {0a1b-2c} gives
		// com.caldanix.cvt.testcases.v2.TC_0A1B2C.
		return "com.caldanix.cvt.testcases.v2.TC_" + getValue().replaceAll( "[{}-]", "" ).toUpperCase();
	}

	@Override
	public String toFileName() {
		// Only the braces go, keeping dashes and case, so {0a1b-2c} gives 0a1b-2c.tcd.
		return getValue().replaceAll( "[{}]", "" ) + ".tcd";
	}
}
