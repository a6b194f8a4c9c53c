/*
 * Records an unknown status or log element as a CE12 entry whose element name lives only in the
 * detail text.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce12" )
public class CvtExceptionCe12UnknownStatusOrLogElements extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe12UnknownStatusOrLogElements( final Element root ) {
		super( root );
	}

	public CvtExceptionCe12UnknownStatusOrLogElements( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String element ) {
		// Element e gives Status or log element e; the constructor does not record which of the
		// two the element was.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Status or log element " + element );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE12_UNKNOWN_STATUS_OR_LOG_ELEMENTS;
	}
}
