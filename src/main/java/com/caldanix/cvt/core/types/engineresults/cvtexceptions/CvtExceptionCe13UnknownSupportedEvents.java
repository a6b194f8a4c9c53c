/*
 * Records an unknown event code from a supported event list as a CE13 entry, with the device shown
 * in the detail.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce13" )
public class CvtExceptionCe13UnknownSupportedEvents extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe13UnknownSupportedEvents( final Element root ) {
		super( root );
	}

	public CvtExceptionCe13UnknownSupportedEvents( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String eventCode, final String deviceText ) {
		// Event code E and device text D give Event E (D); deviceText is used exactly as passed.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Event " + eventCode + " (" + deviceText + ")" );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE13_UNKNOWN_SUPPORTED_EVENTS;
	}
}
