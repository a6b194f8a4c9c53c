package com.caldanix.cvt.core.types.engineresults;

import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Everything a test session produced: its summary, the result rows, the transcript map and the
 * device and host reports.
 */
@JaxbElement( name = "cvt-engine-results" )
public class CvtEngineResults {

	@JaxbElementAttributeAnnotation( name = "written-on", required = false, defaultValue = "0" )
	private long writtenOn;

	@JaxbElementObjectAnnotation( name = "session-summary", ordinal = 1 )
	private SessionSummary summary;

	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "cvt-result", type = CvtResult.class ), ordinal = 2 )
	private final List<CvtResult> results = new ArrayList<>();

	@JaxbElementObjectAnnotation( name = "transcript-map", required = false, ordinal = 3 )
	private TranscriptMap transcriptMap = new TranscriptMap();

	@JaxbElementObjectAnnotation( name = "device-report", required = false, ordinal = 4 )
	private G2sDeviceReport deviceReport = new G2sDeviceReport();

	@JaxbElementObjectAnnotation( name = "host-report", required = false, ordinal = 5 )
	private G2sHostReport hostReport = new G2sHostReport();

	private CvtEngineResults( final SessionSummary summary ) {
		this.summary = summary;
	}

	@ClassUtil.NewInstanceConstructor
	public CvtEngineResults( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public static CvtEngineResults newInstance( final SessionSummary summary ) {
		return new CvtEngineResults( summary );
	}

	/**
	 * @throws CvtEngineResultsException if the content is not a results document.
	 */
	public static CvtEngineResults getInstance( final XmlContent content ) throws CvtEngineResultsException {
		try {
			return new CvtEngineResults( W3CUtils.parse( content ).getDocumentElement() );
		} catch( final W3CUtils.W3CUtilsException | RuntimeException e ) {
			throw new CvtEngineResultsException( "Unable to read CVT engine results", e );
		}
	}

	public synchronized void add( final CvtResult result ) {
		results.add( result );
	}

	public String getComment() {
		return summary.getComment();
	}

	public G2sDeviceReport getDeviceReport() {
		return deviceReport;
	}

	public G2sHostReport getHostReport() {
		return hostReport;
	}

	/**
	 * @return the result with the given serial number, or null.
	 */
	public synchronized CvtResult getResult( final long serialNumber ) {
		for( final CvtResult result : results ) {
			if( result.getSerialNumber() == serialNumber ) {
				return result;
			}
		}
		return null;
	}

	/**
	 * @return the result of the test case on the device in the functional group, or null.
	 */
	public synchronized CvtResult getResult( final TestCaseId testCaseId, final DeviceClass deviceClass, final DeviceId deviceId,
			final String functionalGroupCode ) {
		for( final CvtResult result : results ) {
			if( result.getTestCaseId().equals( testCaseId ) && deviceClass != null && deviceClass.equals( result.getDeviceClass() )
					&& deviceId != null && deviceId.equals( result.getDeviceUnderTest() ) && result.getFunctionalGroupCode() != null
					&& result.getFunctionalGroupCode().getValue().equals( functionalGroupCode ) ) {
				return result;
			}
		}
		return null;
	}

	public synchronized Collection<CvtResult> getResults() {
		return new ArrayList<>( results );
	}

	public String getSessionTag() {
		return summary.getSessionTag();
	}

	public String getSoftwareVersion() {
		return summary.getSoftwareVersion();
	}

	public SessionSummary getSummary() {
		return summary;
	}

	public TranscriptMap getTranscriptMap() {
		return transcriptMap;
	}

	/**
	 * @return when toXml last ran, or null if it never has.
	 */
	public Calendar getWrittenOn() {
		if( writtenOn == 0 ) {
			return null;
		}
		final Calendar result = Calendar.getInstance();
		result.setTimeInMillis( writtenOn );
		return result;
	}

	public synchronized boolean isEmpty() {
		return results.isEmpty();
	}

	public void setComment( final String comment ) {
		summary.setComment( comment );
	}

	public void setDeviceReport( final G2sDeviceReport deviceReport ) {
		this.deviceReport = deviceReport == null ? new G2sDeviceReport() : deviceReport;
	}

	public void setHostReport( final G2sHostReport hostReport ) {
		this.hostReport = hostReport == null ? new G2sHostReport() : hostReport;
	}

	public synchronized void setResults( final Collection<CvtResult> results ) {
		this.results.clear();
		if( results != null ) {
			this.results.addAll( results );
		}
	}

	public void setSessionTag( final String sessionTag ) {
		summary.setSessionTag( sessionTag );
	}

	public void setSoftwareVersion( final String softwareVersion ) {
		summary.setSoftwareVersion( softwareVersion );
	}

	public void setTranscriptMap( final TranscriptMap transcriptMap ) {
		this.transcriptMap = transcriptMap == null ? new TranscriptMap() : transcriptMap;
	}

	/**
	 * One functional group result per device class and functional group code met in the results: not
	 * compliant if any of its results failed, not tested if all were present but not tested,
	 * otherwise compliant. Unknown namespaces (CE11) become the private namespaces.
	 */
	public synchronized CertificationRecord toCertificationRecord( final G2SSchemaVersion schemaVersion, final CvtExceptions cvtExceptions ) {
		final CertificationRecord record = CertificationRecord.newInstance( summary.getTestSessionId() );
		final Map<String, List<CvtResult>> groups = new LinkedHashMap<>();
		for( final CvtResult result : results ) {
			final DeviceClass deviceClass = result.getDeviceClass();
			final String key = ( deviceClass == null ? "" : deviceClass.getFacet() ) + '\u0000' + result.getFunctionalGroupCode().getValue();
			groups.computeIfAbsent( key, k -> new ArrayList<>() ).add( result );
		}
		for( final List<CvtResult> group : groups.values() ) {
			final CvtResult first = group.get( 0 );
			final CertificationRecord.FunctionalGroupResult fgResult = new CertificationRecord.FunctionalGroupResult( first.getDeviceClass(),
					first.getFunctionalGroupCode().getValue(), first.getFunctionalGroupName() );
			boolean failed = false;
			boolean tested = false;
			for( final CvtResult result : group ) {
				if( result.isFailed() ) {
					failed = true;
					fgResult.getFailureInformation().add( new CertificationRecord.FailureRecord( CertificationRecord.FailureType.DEFECT,
							result.getErrorCode().getValue(), result.getErrorText() ) );
				}
				if( result.isPresentNotTested() ) {
					fgResult.getFailureInformation().add( new CertificationRecord.FailureRecord( CertificationRecord.FailureType.RESTRICTION,
							result.getErrorCode().getValue(), result.getErrorText() ) );
				} else {
					tested = true;
				}
			}
			fgResult.setOutcome( failed ? CertificationRecord.FunctionalGroupResultOutcome.NOT_COMPLIANT
					: tested ? CertificationRecord.FunctionalGroupResultOutcome.COMPLIANT
							: CertificationRecord.FunctionalGroupResultOutcome.NOT_TESTED );
			record.getFunctionalGroupResult().add( fgResult );
		}
		if( cvtExceptions != null ) {
			for( final CvtException exception : cvtExceptions.getCvtExceptions( CvtException.CvtExceptionType.CE11_UNKNOWN_NAMESPACES ) ) {
				record.getPrivateNamespaces().add( exception.getDetail() );
			}
		}
		return record;
	}

	public synchronized Iterable<CvtResult> toIterable() {
		return new ArrayList<>( results );
	}

	public CvtEngineResultsSummary toSummary( final CvtExceptions cvtExceptions, final boolean errorsOnly ) {
		return new CvtEngineResultsSummary( this, cvtExceptions, errorsOnly );
	}

	public synchronized XmlContent toXml() {
		writtenOn = System.currentTimeMillis();
		return new XmlMarshaller().marshall( this );
	}

	@Override
	public String toString() {
		return "CvtEngineResults( " + summary + ", results=" + results.size() + " )";
	}
}
