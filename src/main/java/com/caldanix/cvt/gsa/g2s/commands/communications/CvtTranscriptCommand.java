/*
 * Base for CVT pseudo-commands on the communications device that tie each transcript record to a
 * test session, test case and step. The live-value constructor stores those IDs as string
 * attributes and also hands them to setTestSessionId2, setTestCaseId2 and setStepId2. The message
 * constructor takes everything from the parsed message. The getters turn missing or empty
 * attributes into ZERO or EMPTY values, and the helper methods give subclasses and same-package
 * classes typed access to attributes.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.commands.NonSchemaBasedCommand;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import uber.prime.types.GUID;

/**
 * A CVT pseudo-command written to the transcript on the communications device. It names the test
 * session, test case and step it belongs to in the test-session-id-x, test-case-id-x and step-id-x
 * attributes.
 */
public abstract class CvtTranscriptCommand extends NonSchemaBasedCommand {

	static final String ATTR_TEST_SESSION_ID = "test-session-id-x";
	static final String ATTR_TEST_CASE_ID = "test-case-id-x";
	static final String ATTR_STEP_ID = "step-id-x";
	/** The text that bounds a test session in its transcript ("Start Test Session: id", "End Test Session: id"). */
	static final String ATTR_TEXT = "text-x";

	protected CvtTranscriptCommand( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final GUID stepId ) {
		super( device );
		// Null IDs become empty strings, so the three *Id2 setters below always receive a non-null
		// value.
		final String session = testSessionId == null ? "" : testSessionId.toNaturalString();
		final String testCase = testCaseId == null ? "" : testCaseId.getValue();
		final String step = stepId == null ? "" : stepId.getValue();
		// The session attribute is always written, even when it is empty. Case and step attributes
		// are written only when given, and otherwise getTestCaseId and getStepId fall back to
		// EMPTY and ZERO.
		setAttribute( ATTR_TEST_SESSION_ID, session );
		if ( testCaseId != null ) {
			setAttribute( ATTR_TEST_CASE_ID, testCase );
		}
		if ( stepId != null ) {
			setAttribute( ATTR_STEP_ID, step );
		}
		setTestSessionId2( session );
		setTestCaseId2( testCase );
		setStepId2( step );
	}

	protected CvtTranscriptCommand( final G2sMessage message ) {
		super( message );
	}

	public TestSessionId getTestSessionId() {
		final String value = getAttribute( ATTR_TEST_SESSION_ID );
		return value == null || value.isEmpty() ? TestSessionId.ZERO : new TestSessionId( value );
	}

	public TestCaseId getTestCaseId() {
		final String value = getAttribute( ATTR_TEST_CASE_ID );
		return value == null || value.isEmpty() ? TestCaseId.EMPTY : TestCaseId.newInstance( value );
	}

	public GUID getStepId() {
		final String value = getAttribute( ATTR_STEP_ID );
		return value == null || value.isEmpty() ? GUID.ZERO : new GUID( value );
	}

	/**
	 * These package-private wrappers let other classes in this package write and read attributes
	 * on any transcript command.
	 */
	final void putAttribute( final String name, final Object value ) {
		setAttribute( name, value );
	}

	final String readAttribute( final String name ) {
		return getAttribute( name );
	}

	protected final String getStringAttribute( final String name ) {
		final String value = getAttribute( name );
		return value == null ? "" : value;
	}

	protected final DeviceClass getDeviceClassAttribute( final String name ) {
		final String value = getAttribute( name );
		// Unlike the device ID helper below, a missing or empty device class yields null rather
		// than a zero value.
		return value == null || value.isEmpty() ? null : DeviceClass.getInstance( value );
	}

	protected final DeviceId getDeviceIdAttribute( final String name ) {
		final String value = getAttribute( name );
		return value == null || value.isEmpty() ? DeviceId.ZERO : DeviceId.getInstance( value );
	}
}
