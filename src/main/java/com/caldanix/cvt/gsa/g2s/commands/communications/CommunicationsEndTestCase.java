/*
 * Marks the end of a test case and owns the attribute names and the writer shared with
 * CommunicationsStartTestCase. setTestCaseAttributes writes the device class, device id,
 * functional group and continuous flag, and both classes read them back through these constants.
 * Both building constructors pass a null step id, because the command covers a whole test case,
 * not a step.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

/**
 * communications.endTestCase: marks the end of a test case run on a device in the transcript.
 */
public class CommunicationsEndTestCase extends CvtTranscriptCommand {

	/**
	 * Package-visible so CommunicationsStartTestCase uses the same names; changing one changes the
	 * wire form of both commands.
	 */
	static final String ATTR_DEVICE_CLASS = "test-case-device-class";
	static final String ATTR_DEVICE_ID = "test-case-device-id";
	static final String ATTR_FUNCTIONAL_GROUP = "functional-group-code";
	static final String ATTR_CONTINUOUS = "continuous-test";

	public CommunicationsEndTestCase( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final G2sDeviceIdentifier testCaseDevice, final String functionalGroupCode,
			final boolean continuousTest ) {
		// Splits the identifier into class and id; testCaseDevice must not be null, since it is
		// dereferenced here.
		this( device, testSessionId, testCaseId, testCaseDevice.getDeviceClass(), testCaseDevice.getDeviceId(),
				functionalGroupCode, continuousTest );
	}

	public CommunicationsEndTestCase( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final DeviceClass deviceClass, final DeviceId deviceId,
			final String functionalGroupCode, final boolean continuousTest ) {
		super( device, testSessionId, testCaseId, null );
		setTestCaseAttributes( this, deviceClass, deviceId, functionalGroupCode, continuousTest );
	}

	public CommunicationsEndTestCase( final G2sMessage message ) {
		super( message );
	}

	/**
	 * Static and takes the command as a parameter, so another transcript command can write the
	 * same four attributes.
	 */
	static void setTestCaseAttributes( final CvtTranscriptCommand command, final DeviceClass deviceClass,
			final DeviceId deviceId, final String functionalGroupCode, final boolean continuousTest ) {
		// Nulls become "" and 0 so all four attributes are always present; the class is written as
		// its facet text.
		command.putAttribute( ATTR_DEVICE_CLASS, deviceClass == null ? "" : deviceClass.getFacet() );
		// A null device id is written as 0, the same value a real id of 0 produces.
		command.putAttribute( ATTR_DEVICE_ID, deviceId == null ? 0 : deviceId.getValue() );
		command.putAttribute( ATTR_FUNCTIONAL_GROUP, functionalGroupCode == null ? "" : functionalGroupCode );
		command.putAttribute( ATTR_CONTINUOUS, continuousTest );
	}

	public DeviceClass getTestCaseDeviceClass() {
		return getDeviceClassAttribute( ATTR_DEVICE_CLASS );
	}

	public DeviceId getTestCaseDeviceId() {
		return getDeviceIdAttribute( ATTR_DEVICE_ID );
	}

	public String getFunctionalGroupCode() {
		return getStringAttribute( ATTR_FUNCTIONAL_GROUP );
	}

	public boolean isContinuousTest() {
		return getBooleanAttribute( ATTR_CONTINUOUS, false );
	}
}
