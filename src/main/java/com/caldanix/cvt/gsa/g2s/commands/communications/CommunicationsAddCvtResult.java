/*
 * A transcript command that carries one CVT result. The detailed constructor writes each value as
 * a message attribute, on top of the ids set by CvtTranscriptCommand. The G2sMessage constructor
 * wraps a received message, and the getters read the same attribute names back, so names must
 * match on both sides.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;

/**
 * communications.addCvtResult: records a CVT result (by its serial number) in the transcript.
 */
public class CommunicationsAddCvtResult extends CvtTranscriptCommand {

	public CommunicationsAddCvtResult( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final GUID stepId, final String errorCode, final String errorText,
			final boolean failed, final boolean terminal, final long resultMessageId, final long resultSerialNumber ) {
		super( device, testSessionId, testCaseId, stepId );
		// Null texts are written as empty strings, so both text attributes are always present.
		setAttribute( "error-code", errorCode == null ? "" : errorCode );
		setAttribute( "error-text", errorText == null ? "" : errorText );
		// Booleans and longs go through the typed setAttribute overloads and are read back by the
		// matching typed getters.
		setAttribute( "failed", failed );
		setAttribute( "terminal", terminal );
		setAttribute( "result-message-id", resultMessageId );
		setAttribute( "result-serial-number", resultSerialNumber );
	}

	public CommunicationsAddCvtResult( final G2sMessage message ) {
		super( message );
	}

	public String getResultErrorCode() {
		return getStringAttribute( "error-code" );
	}

	public String getResultErrorText() {
		return getStringAttribute( "error-text" );
	}

	public boolean isFailed() {
		// Defaults apply when the attribute is missing: false here and 0 for the two numbers
		// below.
		return getBooleanAttribute( "failed", false );
	}

	public boolean isTerminal() {
		return getBooleanAttribute( "terminal", false );
	}

	public long getResultMessageId() {
		return getLongAttribute( "result-message-id", 0L );
	}

	public long getResultSerialNumber() {
		return getLongAttribute( "result-serial-number", 0L );
	}
}
