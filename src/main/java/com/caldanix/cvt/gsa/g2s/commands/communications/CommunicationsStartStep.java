/*
 * Has no attributes of its own: the session, test case and step ids handed to CvtTranscriptCommand
 * are the whole payload. The G2sMessage constructor wraps a received command;
 * CommunicationsEndStep has the same shape.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;

/**
 * communications.startStep: marks the start of a test case step in the transcript.
 */
public class CommunicationsStartStep extends CvtTranscriptCommand {

	public CommunicationsStartStep( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final GUID stepId ) {
		super( device, testSessionId, testCaseId, stepId );
	}

	public CommunicationsStartStep( final G2sMessage message ) {
		super( message );
	}
}
