package com.caldanix.cvt.core.types.tcd;

import uber.prime.exceptions.UberException;

/**
 * A TCD file could not be read or written.
 */
public class TestCaseDefinitionException extends UberException {

	private static final long serialVersionUID = 1L;

	public TestCaseDefinitionException( final String message ) {
		super( message );
	}

	public TestCaseDefinitionException( final Throwable cause ) {
		super( cause );
	}
}
