/*
 * Carries the session-level header that goes with a results document and is updated while a run
 * goes on. It is created either from the run's settings, with dates and counters at zero, or from
 * an XML element. During the run, started() and stopped() stamp wall-clock times and
 * reportTestCaseOutcome() counts each finished test case. Dates are kept as epoch milliseconds so
 * they marshal as plain numbers, with zero meaning not yet set. They become Calendar objects only
 * when read.
 */
package com.caldanix.cvt.core.types.engineresults;

import com.caldanix.cvt.core.types.Endpoint;
import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.cvt.core.types.ScopeType;
import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.cvt.core.types.TransportProtocolVersion;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import java.util.Calendar;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The header of a test session's results: what was tested, how, and when.
 */
@JaxbElement( name = "session-summary" )
public class SessionSummary {

	@JaxbElementAttributeAnnotation( name = "cvt-version", required = false, defaultValue = "" )
	private String cvtVersion;
	@JaxbElementAttributeAnnotation( name = "endpoint", required = true )
	private Endpoint endpoint;
	@JaxbElementAttributeAnnotation( name = "protocol-type", required = false, defaultValue = "" )
	private String protocolType;
	@JaxbElementAttributeAnnotation( name = "transport-protocol-version", required = true )
	private TransportProtocolVersion transportProtocolVersion;
	@JaxbElementAttributeAnnotation( name = "g2s-protocol-version", required = true )
	private G2sProtocolVersion g2sProtocolVersion;
	@JaxbElementAttributeAnnotation( name = "scope-type", required = true )
	private ScopeType scopeType;
	@JaxbElementAttributeAnnotation( name = "test-session-id", required = true )
	private String testSessionId;
	@JaxbElementAttributeAnnotation( name = "test-session-template-name", required = false, defaultValue = "" )
	private String testSessionTemplateName;
	@JaxbElementAttributeAnnotation( name = "egm-id", required = false, defaultValue = "" )
	private String egmId;
	@JaxbElementAttributeAnnotation( name = "cvt-id", required = false, defaultValue = "" )
	private String cvtId;
	/**
	 * Epoch milliseconds; 0 means not stamped, and the matching Calendar getter then returns null.
	 */
	@JaxbElementAttributeAnnotation( name = "start-date", required = false, defaultValue = "0" )
	private long startDate;
	@JaxbElementAttributeAnnotation( name = "end-date", required = false, defaultValue = "0" )
	private long endDate;
	/**
	 * Set by any failed test case and cleared only through setFailure.
	 */
	@JaxbElementAttributeAnnotation( name = "failure", required = false, defaultValue = "false" )
	private boolean failure;
	@JaxbElementAttributeAnnotation( name = "test-cases-passed", required = false, defaultValue = "0" )
	private long testCasesPassed;
	@JaxbElementAttributeAnnotation( name = "test-cases-failed", required = false, defaultValue = "0" )
	private long testCasesFailed;
	/**
	 * Field initialisers run before either constructor body, so a summary built from settings
	 * starts with empty text for these three.
	 */
	@JaxbElementAttributeAnnotation( name = "session-tag", required = false, defaultValue = "" )
	private String sessionTag = "";
	@JaxbElementAttributeAnnotation( name = "software-version", required = false, defaultValue = "" )
	private String softwareVersion = "";
	@JaxbElementAttributeAnnotation( name = "comment", required = false, defaultValue = "" )
	private String comment = "";

	@ClassUtil.NewInstanceConstructor
	public SessionSummary( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public SessionSummary( final String cvtVersion, final Endpoint endpoint, final ProtocolType protocolType,
			final TransportProtocolVersion transportProtocolVersion, final G2sProtocolVersion g2sProtocolVersion, final ScopeType scopeType,
			final TestSessionId testSessionId, final String testSessionTemplateName, final EgmId egmId, final GUID cvtId ) {
		// cvtVersion and testSessionTemplateName are stored as given and may stay null; the other
		// optional values are mapped to empty text.
		this.cvtVersion = cvtVersion;
		this.endpoint = endpoint;
		this.protocolType = protocolType == null ? "" : protocolType.getFacet();
		this.transportProtocolVersion = transportProtocolVersion;
		this.g2sProtocolVersion = g2sProtocolVersion;
		this.scopeType = scopeType;
		// Required: testSessionId has no null check.
		this.testSessionId = testSessionId.toNaturalString();
		this.testSessionTemplateName = testSessionTemplateName;
		this.egmId = egmId == null ? "" : egmId.getValue();
		this.cvtId = cvtId == null ? "" : cvtId.getValue();
	}

	public String getComment() {
		return comment;
	}

	public GUID getCvtId() {
		return new GUID( cvtId );
	}

	public String getCvtVersion() {
		return cvtVersion;
	}

	public EgmId getEgmId() {
		return EgmId.getInstance( egmId );
	}

	/**
	 * @return when the session stopped, or null before it has.
	 */
	public Calendar getEndDate() {
		return toCalendar( endDate );
	}

	public Endpoint getEndpoint() {
		return endpoint;
	}

	public G2sProtocolVersion getG2sProtocolVersion() {
		return g2sProtocolVersion;
	}

	public ProtocolType getProtocolType() {
		return ProtocolType.getInstance( protocolType );
	}

	public ScopeType getScopeType() {
		return scopeType;
	}

	public String getSessionTag() {
		return sessionTag;
	}

	public String getSoftwareVersion() {
		return softwareVersion;
	}

	/**
	 * @return when the session started, or null before it has.
	 */
	public Calendar getStartDate() {
		return toCalendar( startDate );
	}

	public TestSessionId getTestSessionId() {
		return new TestSessionId( testSessionId );
	}

	public String getTestSessionTemplateName() {
		return testSessionTemplateName;
	}

	public TransportProtocolVersion getTransportProtocolVersion() {
		return transportProtocolVersion;
	}

	public boolean isFailure() {
		return failure;
	}

	/**
	 * Counts one finished test case; an error also marks the session as failed.
	 */
	public synchronized void reportTestCaseOutcome( final boolean error ) {
		// Synchronized so that concurrent test cases do not lose increments. For example, outcomes
		// false, true, false give passed 2, failed 1 and failure true.
		if( error ) {
			// Nothing here sets failure back to false, so a later pass does not clear it.
			testCasesFailed++;
			failure = true;
		} else {
			testCasesPassed++;
		}
	}

	public long getTestCasesFailed() {
		return testCasesFailed;
	}

	public long getTestCasesPassed() {
		return testCasesPassed;
	}

	public void setComment( final String comment ) {
		this.comment = comment == null ? "" : comment;
	}

	/**
	 * Replaces whatever reportTestCaseOutcome recorded, and can set it back to false while
	 * testCasesFailed stays above zero.
	 */
	public void setFailure( final boolean failure ) {
		this.failure = failure;
	}

	public void setSessionTag( final String sessionTag ) {
		this.sessionTag = sessionTag == null ? "" : sessionTag;
	}

	public void setSoftwareVersion( final String softwareVersion ) {
		this.softwareVersion = softwareVersion == null ? "" : softwareVersion;
	}

	/**
	 * Stamps the start date with the current time.
	 */
	public void started() {
		// Each call overwrites the previous stamp.
		startDate = System.currentTimeMillis();
	}

	/**
	 * Stamps the end date with the current time.
	 */
	public void stopped() {
		// Each call overwrites the previous stamp, so the last call wins.
		endDate = System.currentTimeMillis();
	}

	/**
	 * Raw milliseconds, 0 when unset, unlike the Calendar getters, which return null.
	 */
	long getStartMillis() {
		return startDate;
	}

	long getEndMillis() {
		return endDate;
	}

	/**
	 * Sets both raw values at once; passing 0 marks that date as unset.
	 */
	void setDates( final long startDate, final long endDate ) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Override
	public String toString() {
		return "SessionSummary( testSessionId=" + testSessionId + ", endpoint=" + endpoint + ", template=" + testSessionTemplateName + " )";
	}

	private static Calendar toCalendar( final long millis ) {
		// 0 gives null; 1500 gives a Calendar 1.5 seconds after the epoch.
		if( millis == 0 ) {
			return null;
		}
		// Calendar.getInstance uses the default time zone and locale; only the instant comes from
		// millis.
		final Calendar result = Calendar.getInstance();
		result.setTimeInMillis( millis );
		return result;
	}
}
