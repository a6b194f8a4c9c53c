/*
 * Holds only string constants naming each G2S version with a "-cvt" suffix; the private
 * constructor stops instances.
 */
package com.caldanix.cvt.core.types;

/**
 * Names of the G2S schema versions with CVT's extensions, as G2SSchemaVersion.getInstance reads them.
 */
public final class SchemaLoader {

	public static final String G2S_110_CVT = "1.1.0-cvt";

	public static final String G2S_210_CVT = "2.1.0-cvt";

	public static final String G2S_300_CVT = "3.0.0-cvt";

	public static final String G2S_310_CVT = "3.1.0-cvt";

	private SchemaLoader() {
	}
}
