/*
 * Records a runtime error as a CE15 entry that joins an error id and a message into the detail
 * text.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce15" )
public class CvtExceptionCe15RuntimeError extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe15RuntimeError( final Element root ) {
		super( root );
	}

	public CvtExceptionCe15RuntimeError( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String message, final long id ) {
		// The id comes before the message: id 7 with message boom gives Runtime error 7: boom.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Runtime error " + id + ": " + message );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE15_RUNTIME_ERROR;
	}
}
