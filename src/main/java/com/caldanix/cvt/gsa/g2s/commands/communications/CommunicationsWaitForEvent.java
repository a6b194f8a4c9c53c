/*
 * Records how a wait for an event ended. It owns the outcome encoding shared with
 * CommunicationsWaitForRequest: setOutcome writes the enum name into the outcome attribute, and
 * getOutcome turns it back. Both treat a missing value as NOT_RECEIVED. Each building constructor
 * stores every value as an attribute, and the getters read them back.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;

/**
 * communications.waitForEvent: how a wait for an event on a device ended.
 */
public class CommunicationsWaitForEvent extends CvtTranscriptCommand {

	/** How a wait ended; written by name in the outcome attribute. */
	public enum Outcome {
		RECEIVED, NOT_RECEIVED, NOT_NEEDED, INTERRUPTED
	}

	public CommunicationsWaitForEvent( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final GUID stepId, final G2sDeviceIdentifier targetDevice,
			final String eventCode, final String eventText, final long timeout, final boolean optional,
			final Outcome outcome ) {
		super( device, testSessionId, testCaseId, stepId );
		// The target attributes are written only when a device is given, so they may be absent
		// from the message.
		if ( targetDevice != null ) {
			// Within a given target, a null class or id is still written as "" or 0.
			setAttribute( "target-device-class", targetDevice.getDeviceClass() == null ? "" : targetDevice.getDeviceClass().getFacet() );
			setAttribute( "target-device-id", targetDevice.getDeviceId() == null ? 0 : targetDevice.getDeviceId().getValue() );
		}
		setAttribute( "event-code", eventCode == null ? "" : eventCode );
		setAttribute( "event-text", eventText == null ? "" : eventText );
		// Stored as given; getTimeout returns 0 when the attribute is absent.
		setAttribute( "timeout", timeout );
		setAttribute( "optional", optional );
		setOutcome( this, outcome );
	}

	public CommunicationsWaitForEvent( final G2sMessage message ) {
		super( message );
	}

	static void setOutcome( final CvtTranscriptCommand command, final Outcome outcome ) {
		// A null outcome is written as NOT_RECEIVED, so this writer always sets the attribute.
		command.putAttribute( "outcome", outcome == null ? Outcome.NOT_RECEIVED.name() : outcome.name() );
	}

	static Outcome getOutcome( final CvtTranscriptCommand command ) {
		final String value = command.readAttribute( "outcome" );
		// A missing or empty value reads as NOT_RECEIVED; "RECEIVED" gives RECEIVED, while unknown
		// text makes valueOf throw IllegalArgumentException.
		return value == null || value.isEmpty() ? Outcome.NOT_RECEIVED : Outcome.valueOf( value );
	}

	public String getEventCode() {
		return getStringAttribute( "event-code" );
	}

	public String getEventText() {
		return getStringAttribute( "event-text" );
	}

	public long getTimeout() {
		return getLongAttribute( "timeout", 0L );
	}

	public boolean isOptional() {
		return getBooleanAttribute( "optional", false );
	}

	public Outcome getOutcome() {
		return getOutcome( this );
	}
}
