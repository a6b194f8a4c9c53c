/*
 * Marks the start of a test case. It writes the same four test case attributes as
 * CommunicationsEndTestCase, through that class's setTestCaseAttributes, and reads them with its
 * constants. It also adds one device-map-entry child element per DeviceMap entry. The step id is
 * null because the command covers the whole test case.
 */
package com.caldanix.cvt.gsa.g2s.commands.communications;

import com.caldanix.cvt.core.types.DeviceMap;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;

import org.w3c.dom.Element;

/**
 * communications.startTestCase: marks the start of a test case run on a device in the transcript,
 * with the devices the test case was mapped to as device-map-entry children.
 */
public class CommunicationsStartTestCase extends CvtTranscriptCommand {

	public CommunicationsStartTestCase( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final G2sDeviceIdentifier testCaseDevice, final String functionalGroupCode,
			final boolean continuousTest, final DeviceMap deviceMap ) {
		// testCaseDevice must not be null; its class and id are passed on separately.
		this( device, testSessionId, testCaseId, testCaseDevice.getDeviceClass(), testCaseDevice.getDeviceId(),
				functionalGroupCode, continuousTest, deviceMap );
	}

	public CommunicationsStartTestCase( final CommunicationsDevice device, final TestSessionId testSessionId,
			final TestCaseId testCaseId, final DeviceClass deviceClass, final DeviceId deviceId,
			final String functionalGroupCode, final boolean continuousTest, final DeviceMap deviceMap ) {
		super( device, testSessionId, testCaseId, null );
		// The shared writer keeps start and end commands identical in attribute names and null
		// handling.
		CommunicationsEndTestCase.setTestCaseAttributes( this, deviceClass, deviceId, functionalGroupCode, continuousTest );
		// A null map, like an empty one, produces no child elements.
		if ( deviceMap != null ) {
			for ( final DeviceMap.DeviceMapEntry entry : deviceMap.getEntries() ) {
				// Children follow the map's entry order; for example, two entries give two
				// device-map-entry elements, each with id, device-class and device-id.
				final Element child = addChildElement( "device-map-entry" );
				setChildAttribute( child, "id", entry.getId() );
				// A null class or id becomes "" or 0, as with the test case attributes.
				setChildAttribute( child, "device-class", entry.getDeviceClass() == null ? "" : entry.getDeviceClass().getFacet() );
				setChildAttribute( child, "device-id", entry.getDeviceId() == null ? 0 : entry.getDeviceId().getValue() );
			}
		}
	}

	public CommunicationsStartTestCase( final G2sMessage message ) {
		super( message );
	}

	public DeviceClass getTestCaseDeviceClass() {
		return getDeviceClassAttribute( CommunicationsEndTestCase.ATTR_DEVICE_CLASS );
	}

	public DeviceId getTestCaseDeviceId() {
		return getDeviceIdAttribute( CommunicationsEndTestCase.ATTR_DEVICE_ID );
	}

	public String getFunctionalGroupCode() {
		return getStringAttribute( CommunicationsEndTestCase.ATTR_FUNCTIONAL_GROUP );
	}

	public boolean isContinuousTest() {
		return getBooleanAttribute( CommunicationsEndTestCase.ATTR_CONTINUOUS, false );
	}
}
