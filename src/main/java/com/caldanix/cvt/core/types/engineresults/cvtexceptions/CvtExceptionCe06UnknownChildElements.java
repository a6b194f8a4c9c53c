/*
 * Records an unknown child element under a known parent as a CE06 entry whose detail names both
 * elements.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce06" )
public class CvtExceptionCe06UnknownChildElements extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe06UnknownChildElements( final Element root ) {
		super( root );
	}

	public CvtExceptionCe06UnknownChildElements( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String element, final String child ) {
		// The child comes before the parent, the reverse of the parameter order: element e and
		// child c give Child element c of e.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Child element " + child + " of " + element );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE06_UNKNOWN_CHILD_ELEMENTS;
	}
}
