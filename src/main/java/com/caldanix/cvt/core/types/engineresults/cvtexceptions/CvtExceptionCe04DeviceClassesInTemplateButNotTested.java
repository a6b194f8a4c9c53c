/*
 * Records a device class that appears in the template but was not tested, as a CE04 entry holding
 * only a detail text and the shared message data.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce04" )
public class CvtExceptionCe04DeviceClassesInTemplateButNotTested extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe04DeviceClassesInTemplateButNotTested( final Element root ) {
		super( root );
	}

	public CvtExceptionCe04DeviceClassesInTemplateButNotTested( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final DeviceClass deviceClass ) {
		// Uses the class facet, so a facet F gives Device class F; a null deviceClass throws
		// NullPointerException from getFacet.
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, "Device class " + deviceClass.getFacet() );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE04_DEVICE_CLASSES_IN_TEMPLATE_BUT_NOT_TESTED;
	}
}
