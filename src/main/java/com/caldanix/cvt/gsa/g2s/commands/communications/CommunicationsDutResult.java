/*
 * Records a DUT action's outcome as string attributes. The DutOutcome enum is written by its
 * constant name and turned back with valueOf on reading.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.DutOutcome;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;

/**
 * communications.dutResult: the outcome of a device-under-test action (type is the DUT method, name
 * the action's name).
 */
public class CommunicationsDutResult extends CvtTranscriptCommand {

	public CommunicationsDutResult( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final GUID stepId, final String type, final String name,
			final DutOutcome outcome ) {
		super( device, testSessionId, testCaseId, stepId );
		setAttribute( "type", type == null ? "" : type );
		setAttribute( "name", name == null ? "" : name );
		// A null outcome is written as "", which getOutcome reads back as null.
		setAttribute( "outcome", outcome == null ? "" : outcome.name() );
	}

	public CommunicationsDutResult( final G2sMessage message ) {
		super( message );
	}

	public String getType() {
		return getStringAttribute( "type" );
	}

	public String getName() {
		return getStringAttribute( "name" );
	}

	/** @return the outcome, or null when the message names none. */
	public DutOutcome getOutcome() {
		final String value = getAttribute( "outcome" );
		// valueOf needs the exact constant name; any other non-empty text makes it throw
		// IllegalArgumentException rather than return null.
		return value == null || value.isEmpty() ? null : DutOutcome.valueOf( value );
	}
}
