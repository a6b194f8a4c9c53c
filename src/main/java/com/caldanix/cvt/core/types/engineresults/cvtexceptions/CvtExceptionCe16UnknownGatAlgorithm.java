/*
 * Records an unknown GAT hash algorithm as a CE16 entry whose detail names the algorithm.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.types.G2sHashAlgorithm;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce16" )
public class CvtExceptionCe16UnknownGatAlgorithm extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe16UnknownGatAlgorithm( final Element root ) {
		super( root );
	}

	public CvtExceptionCe16UnknownGatAlgorithm( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final G2sHashAlgorithm algorithm ) {
		// The algorithm enters through its string form from concatenation, so a null algorithm
		// gives GAT algorithm null instead of throwing.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "GAT algorithm " + algorithm );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE16_UNKNOWN_GAT_ALGORITHM;
	}
}
