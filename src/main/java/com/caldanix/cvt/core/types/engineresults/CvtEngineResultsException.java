/*
 * Checked exception that hands both its message and its underlying cause straight to Exception,
 * keeping the original failure attached.
 */
package com.caldanix.cvt.core.types.engineresults;

/**
 * Raised when engine results cannot be read from their XML form.
 */
public class CvtEngineResultsException extends Exception {

	private static final long serialVersionUID = 1L;

	public CvtEngineResultsException( final String message, final Throwable cause ) {
		super( message, cause );
	}
}
