/*
 * Records one excluded test case as a CE03 entry; besides the detail it keeps the reason the case
 * was filtered out in its own filter-reason attribute.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.cvt.core.types.TestCaseId;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;

@JaxbElement( name = "ce03" )
public class CvtExceptionCe03ExcludedTestCases extends CvtException {

	/**
	 * Must stay without an initializer, since one would run after super(root) and replace the
	 * value unmarshalled there; when absent in XML it is declared to default to an empty string.
	 */
	@JaxbElementAttributeAnnotation( name = "filter-reason", required = false, defaultValue = "" )
	private String filterReason;

	@ClassUtil.NewInstanceConstructor
	public CvtExceptionCe03ExcludedTestCases( final Element root ) {
		super( root );
	}

	public CvtExceptionCe03ExcludedTestCases( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final TestCaseId testCaseId, final String functionalGroupName, final String filterReason ) {
		// Detail is the test case id, then the group name in brackets: id TC1 and group Meters
		// give TC1 (Meters).
		super( messageId, startMessageId, endMessageId, inTestSessionTranscript, testCaseId.getValue() + " (" + functionalGroupName + ")" );
		this.filterReason = filterReason;
	}

	@Override
	public CvtExceptionType getType() {
		return CvtExceptionType.CE03_EXCLUDED_TEST_CASES;
	}

	public String getFilterReason() {
		return filterReason;
	}
}
