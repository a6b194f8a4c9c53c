/*
 * Records how a wait for the EGM's response to a request ended, as a transcript pseudo-command.
 * The request command name, request session ID, timeout and outcome are all stored as attributes.
 * One constructor builds the command from live values. The other rebuilds it from a parsed
 * message, and the getters read the attributes back with defaults.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;

/**
 * communications.waitForResponse: how a wait for the EGM's response to a request ended.
 */
public class CommunicationsWaitForResponse extends CvtTranscriptCommand {

	public CommunicationsWaitForResponse( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final GUID stepId, final String requestCommand, final long requestSessionId,
			final long timeout, final CommunicationsWaitForEvent.Outcome outcome ) {
		super( device, testSessionId, testCaseId, stepId );
		// A null request command is stored as an empty string, so getRequestCommand returns "" in
		// that case too.
		setAttribute( "request-command", requestCommand == null ? "" : requestCommand );
		setAttribute( "request-session-id", requestSessionId );
		setAttribute( "timeout", timeout );
		// The outcome goes through the same static helper that CommunicationsWaitForEvent uses, so
		// getOutcome reads it back in the same way.
		CommunicationsWaitForEvent.setOutcome( this, outcome );
	}

	public CommunicationsWaitForResponse( final G2sMessage message ) {
		super( message );
	}

	public String getRequestCommand() {
		return getStringAttribute( "request-command" );
	}

	public long getRequestSessionId() {
		// A missing attribute reads as 0.
		return getLongAttribute( "request-session-id", 0L );
	}

	public CommunicationsWaitForEvent.Outcome getOutcome() {
		return CommunicationsWaitForEvent.getOutcome( this );
	}
}
