/*
 * Records an unknown namespace as a CE11 entry whose detail is the namespace URI itself.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce11" )
public class CvtExceptionCe11UnknownNamespaces extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe11UnknownNamespaces( final Element root ) {
		super( root );
	}

	public CvtExceptionCe11UnknownNamespaces( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String namespaceURI ) {
		// Unlike the other kinds, no prefix is added, so toDisplayable returns the bare URI and a
		// null URI leaves detail null.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, namespaceURI );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE11_UNKNOWN_NAMESPACES;
	}
}
