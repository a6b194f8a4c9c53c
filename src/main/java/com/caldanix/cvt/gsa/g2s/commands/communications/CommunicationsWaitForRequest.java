/*
 * Records how a wait for an EGM request ended. It reuses the Outcome enum and the read and write
 * helpers of CommunicationsWaitForEvent, so both commands encode outcomes the same way.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.enums.G2sSessionType;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;

/**
 * communications.waitForRequest: how a wait for a request from the EGM ended.
 */
public class CommunicationsWaitForRequest extends CvtTranscriptCommand {

	public CommunicationsWaitForRequest( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final GUID stepId, final String requestCommand,
			final G2sSessionType expectedSessionType, final long timeout, final CommunicationsWaitForEvent.Outcome outcome ) {
		super( device, testSessionId, testCaseId, stepId );
		setAttribute( "request-command", requestCommand == null ? "" : requestCommand );
		// The session type is written as its facet text, or "" when none is expected.
		setAttribute( "expected-session-type", expectedSessionType == null ? "" : expectedSessionType.getFacet() );
		setAttribute( "timeout", timeout );
		// Through the shared helper, a null outcome is stored as NOT_RECEIVED.
		CommunicationsWaitForEvent.setOutcome( this, outcome );
	}

	public CommunicationsWaitForRequest( final G2sMessage message ) {
		super( message );
	}

	public String getRequestCommand() {
		return getStringAttribute( "request-command" );
	}

	public CommunicationsWaitForEvent.Outcome getOutcome() {
		return CommunicationsWaitForEvent.getOutcome( this );
	}
}
