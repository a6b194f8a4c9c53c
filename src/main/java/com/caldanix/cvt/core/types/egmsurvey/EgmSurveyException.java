/*
 * Checked wrapper for any failure while reading an EGM survey document; it keeps the original
 * cause.
 */
package com.caldanix.cvt.core.types.egmsurvey;

import uber.prime.exceptions.UberException;

/**
 * An EGM survey could not be read.
 */
public class EgmSurveyException extends UberException {
	private static final long serialVersionUID = 1L;

	public EgmSurveyException( final Throwable cause ) {
		super( cause );
	}
}
