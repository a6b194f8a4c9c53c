/*
 * Records an unknown device as a CE01 entry whose detail text is built from the device class and
 * id; only that text, not the class or id, is kept and written to XML.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce01" )
public class CvtExceptionCe01UnknownDevices extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe01UnknownDevices( final Element root ) {
		super( root );
	}

	public CvtExceptionCe01UnknownDevices( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final G2sDeviceIdentifier device ) {
		// Takes the class and id out of the identifier and hands them to the other constructor, so
		// both paths build the same detail; a null device throws NullPointerException.
		this( messageId, startMessageId, endMessageId, inTestSessionTranscript, device.getDeviceClass(), device.getDeviceId() );
	}

	public CvtExceptionCe01UnknownDevices( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final DeviceClass deviceClass, final DeviceId deviceId ) {
		// The device part comes from G2sDeviceIdentifier.Utils.toDisplayable and follows the fixed
		// prefix Unknown device.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Unknown device " + G2sDeviceIdentifier.Utils.toDisplayable( deviceClass, deviceId ) );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE01_UNKNOWN_DEVICES;
	}
}
