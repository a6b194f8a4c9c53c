/*
 * Records an attribute unknown on a given element as a CE05 entry whose detail names both the
 * attribute and the element.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce05" )
public class CvtExceptionCe05UnknownAttributes extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe05UnknownAttributes( final Element root ) {
		super( root );
	}

	public CvtExceptionCe05UnknownAttributes( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String element, final String attribute ) {
		// The attribute comes first even though the parameters list the element first: element e
		// and attribute a give Attribute a on e.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Attribute " + attribute + " on " + element );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE05_UNKNOWN_ATTRIBUTES;
	}
}
