/*
 * Records an unknown class element as a CE07 entry; the element name is kept only inside the
 * detail text.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce07" )
public class CvtExceptionCe07UnknownClassElements extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe07UnknownClassElements( final Element root ) {
		super( root );
	}

	public CvtExceptionCe07UnknownClassElements( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String element ) {
		// A null element is not rejected; string concatenation turns it into Class element null.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Class element " + element );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE07_UNKNOWN_CLASS_ELEMENTS;
	}
}
