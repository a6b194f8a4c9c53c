/*
 * Records meters reported for a device class as a CE10 entry; only the class facet goes into the
 * detail, with no device id.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce10" )
public class CvtExceptionCe10MetersForAnUnknownDevice extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe10MetersForAnUnknownDevice( final Element root ) {
		super( root );
	}

	public CvtExceptionCe10MetersForAnUnknownDevice( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final DeviceClass deviceClass ) {
		// Facet F gives Meters for device class F; the class must not be null, since getFacet is
		// called on it.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Meters for device class " + deviceClass.getFacet() );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE10_METERS_FOR_AN_UNKNOWN_DEVICE;
	}
}
