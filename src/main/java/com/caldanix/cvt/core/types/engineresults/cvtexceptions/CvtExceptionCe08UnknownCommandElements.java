/*
 * Records an unknown command element as a CE08 entry, keeping the element name only inside the
 * detail text.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce08" )
public class CvtExceptionCe08UnknownCommandElements extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe08UnknownCommandElements( final Element root ) {
		super( root );
	}

	public CvtExceptionCe08UnknownCommandElements( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String element ) {
		// Element name e gives the detail Command element e; after an XML reload only that text is
		// available, not the name on its own.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Command element " + element );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE08_UNKNOWN_COMMAND_ELEMENTS;
	}
}
