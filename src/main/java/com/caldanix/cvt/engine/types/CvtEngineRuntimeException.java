/*
 * Unchecked engine exception that hands a message with its arguments, and optionally a cause,
 * straight to the UberRuntimeException constructors.
 */
package com.caldanix.cvt.engine.types;

import uber.prime.exceptions.UberRuntimeException;

/**
 * A subclass of {@link UberRuntimeException}.
 */
public final class CvtEngineRuntimeException extends UberRuntimeException {
	private static final long serialVersionUID = 1L;
	
	public CvtEngineRuntimeException( final String msg, final Object...args ) {
		super( msg, args );
	}

	public CvtEngineRuntimeException( final Throwable cause, final String msg, final Object...args ) {
		super( cause, msg, args );
	}

}
