/*
 * Marks the start of a session: the test case and step ids are null, and the text attribute holds
 * "Start Test Session: " followed by the session id's natural string.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

/**
 * communications.startTestSession: marks the start of a test session in the transcript.
 */
public class CommunicationsStartTestSession extends CvtTranscriptCommand {

	public CommunicationsStartTestSession( final CommunicationsDevice device, final TestSessionId testSessionId ) {
		super( device, testSessionId, null, null );
		// testSessionId must not be null, because toNaturalString is called on it.
		putAttribute( ATTR_TEXT, "Start Test Session: " + testSessionId.toNaturalString() );
	}

	public CommunicationsStartTestSession( final G2sMessage message ) {
		super( message );
	}
}
