/*
 * Records a meter name not known for a device class as a CE09 entry, combining both into the
 * detail text.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce09" )
public class CvtExceptionCe09UnknownMeterNames extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe09UnknownMeterNames( final Element root ) {
		super( root );
	}

	public CvtExceptionCe09UnknownMeterNames( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String meterName, final DeviceClass deviceClass ) {
		// Meter m on a class with facet F gives Meter m (F); a null deviceClass throws
		// NullPointerException from getFacet.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Meter " + meterName + " (" + deviceClass.getFacet() + ")" );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE09_UNKNOWN_METER_NAMES;
	}
}
