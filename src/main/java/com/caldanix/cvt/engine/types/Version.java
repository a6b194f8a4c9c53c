/*
 * Holds fixed product name, description and version strings behind one shared instance created
 * when the class loads; the private constructor keeps callers from making another.
 */
package com.caldanix.cvt.engine.types;

import uber.prime.types.InterfaceProductVersion;

public final class Version implements InterfaceProductVersion {

	private static final String		BUILD_DATE		= "Wed Sep 26 06:26:04 PDT 2012";
	private static final String		BUILD_NUMBER	= "";

	private static final String		PRODUCT_ABBREVIATION	= "CVT";
	private static final String		PRODUCT_DESCRIPTION	= "The CaldaNix CVT";
	private static final String		PRODUCT_NAME	= "The Compliance Verification Tool";
	private static final String		VERSION			= "CVT-50.0.0";
	private final static Version	VERSION_INSTANCE = new Version();

	public static Version getInstance() {
		return VERSION_INSTANCE;
	}

	private Version() {
		super();
	}

	public String getBuild() {
		return BUILD_NUMBER;
	}

	@Override
	public String getBuildDate() {
		return BUILD_DATE;
	}

	public String getProductAbbreviation() {
		return PRODUCT_ABBREVIATION;
	}

	@Override
	public String getProductDescription() {
		return PRODUCT_DESCRIPTION;
	}

	@Override
	public String getProductName() {
		return PRODUCT_NAME;
	}

	public String getProductNameFull() {
		return "Radical Blue Gaming " + PRODUCT_NAME;
	}

	/**
	 * Drops everything up to and including the first '-': a value like 'ABC-1.2.3' gives offset 3
	 * and returns '1.2.3'. With no '-', the offset is -1 and the whole string comes back.
	 */
	public String getVersion() {
		int offset = VERSION.indexOf('-');
		return VERSION.substring(offset + 1);
	}

	/**
	 * Returns the same text as getVersion, without the prefix.
	 */
	@Override
	public String getVersionFull() {
		return getVersion();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Unlike getVersion, this prints the raw constant, prefix included.
		return "Version( productName=" + getProductName() + ", " + 
		                "version=" + VERSION + ", " + 
		                "buildDate=" + BUILD_DATE + " )";
	}
}
