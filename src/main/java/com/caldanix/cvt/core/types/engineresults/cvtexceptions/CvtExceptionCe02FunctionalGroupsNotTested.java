/*
 * Records a functional group of a device class that was present but not tested, as a CE02 entry
 * whose whole description lives in the detail text.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.cvt.core.types.FunctionalGroupClassCode;
import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce02" )
public class CvtExceptionCe02FunctionalGroupsNotTested extends CvtException {

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe02FunctionalGroupsNotTested( final Element root ) {
		super( root );
	}

	public CvtExceptionCe02FunctionalGroupsNotTested( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final DeviceClass deviceClass, final String name, final FunctionalGroupClassCode classCode, final FunctionalGroupCode code ) {
		// Builds class code, dash, code, name, then the device class facet in brackets: class code
		// A, code 7, name Meters and facet F give A-7 Meters (F).
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, classCode.getValue() + "-" + code.getValue() + " " + name + " (" + deviceClass.getFacet() + ")" );
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE02_FUNCTIONAL_GROUPS_NOT_TESTED;
	}
}
