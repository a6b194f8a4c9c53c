/*
 * Reports a runtime error as message and id attributes on a transcript command. The G2sMessage
 * constructor and the getters read them back.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;

/**
 * communications.runtimeError: a CVT runtime error, with the serial number of the log message that
 * reported it.
 */
public class CommunicationsRuntimeError extends CvtTranscriptCommand {

	public CommunicationsRuntimeError( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final GUID stepId, final String message, final long id ) {
		super( device, testSessionId, testCaseId, stepId );
		// A null message text is stored as "".
		setAttribute( "message", message == null ? "" : message );
		setAttribute( "id", id );
	}

	public CommunicationsRuntimeError( final G2sMessage message ) {
		super( message );
	}

	public String getMessage() {
		return getStringAttribute( "message" );
	}

	public long getId() {
		// The log message's serial number; 0 when the attribute is absent.
		return getLongAttribute( "id", 0L );
	}
}
