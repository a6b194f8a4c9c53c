/*
 * Records an unknown event code that was received, as a CE14 entry whose detail holds only the
 * code.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce14" )
public class CvtExceptionCe14UnknownReceivedEvents extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe14UnknownReceivedEvents( final Element root ) {
		super( root );
	}

	public CvtExceptionCe14UnknownReceivedEvents( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String eventCode ) {
		// Unlike CE13, no device is attached, so code E gives just Event E.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Event " + eventCode );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE14_UNKNOWN_RECEIVED_EVENTS;
	}
}
