/*
 * Certification report of one test session. It is built empty by newInstance and filled by
 * callers, or read back from XML by getInstance, and toXml writes it out. It holds a list of
 * functional group results, and each result carries an outcome that starts as NOT_TESTED plus a
 * list of failure records typed DEFECT or RESTRICTION. A separate list holds the private namespace
 * URIs. The nested containers are plain unsynchronized lists whose getters return them live.
 */
package com.caldanix.cvt.core.types.engineresults;

import com.caldanix.cvt.core.types.TestSessionId;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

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
 * The per functional group verdict of a test session, as the certification report shows it.
 */
@JaxbElement( name = "certification-record" )
public class CertificationRecord {

	/**
	 * Kept in natural string form; getTestSessionId builds a new TestSessionId from it on every
	 * call.
	 */
	@JaxbElementAttributeAnnotation( name = "test-session-id", required = true )
	private String testSessionId;

	/**
	 * Initialized so a record from newInstance already has an empty container to add to.
	 */
	@JaxbElementObjectAnnotation( name = "functional-groups", required = false )
	private FunctionalGroupResults functionalGroupResult = new FunctionalGroupResults();

	@JaxbElementObjectAnnotation( name = "private-namespaces", required = false )
	private PrivateNamespaces privateNamespaces = new PrivateNamespaces();

	private CertificationRecord( final TestSessionId testSessionId ) {
		// testSessionId must be non-null, because its natural string is taken at once.
		this.testSessionId = testSessionId.toNaturalString();
	}

	@ClassUtil.NewInstanceConstructor
	public CertificationRecord( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public static CertificationRecord newInstance( final TestSessionId testSessionId ) {
		return new CertificationRecord( testSessionId );
	}

	public static CertificationRecord getInstance( final XmlContent content ) throws CertificationRecordException {
		// Parse failures are wrapped in CertificationRecordException; unchecked exceptions from
		// binding pass through unwrapped.
		try {
			return new CertificationRecord( W3CUtils.parse( content ).getDocumentElement() );
		} catch( final W3CUtils.W3CUtilsException e ) {
			throw new CertificationRecordException( e );
		}
	}

	public FunctionalGroupResults getFunctionalGroupResult() {
		return functionalGroupResult;
	}

	public PrivateNamespaces getPrivateNamespaces() {
		return privateNamespaces;
	}

	public TestSessionId getTestSessionId() {
		return new TestSessionId( testSessionId );
	}

	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	/**
	 * The constructor is package-private, so only code in this package creates it.
	 */
	public static class CertificationRecordException extends Exception {

		private static final long serialVersionUID = 1L;

		CertificationRecordException( final Throwable cause ) {
			super( cause );
		}
	}

	public enum FunctionalGroupResultOutcome {
		COMPLIANT, NOT_COMPLIANT, NOT_TESTED
	}

	/**
	 * CvtEngineResults.toCertificationRecord records a failed result as DEFECT and a present but
	 * untested result as RESTRICTION. The natural order follows the declaration, so RESTRICTION
	 * sorts before DEFECT.
	 */
	public enum FailureType {
		RESTRICTION, DEFECT
	}

	@JaxbElement( name = "functional-groups" )
	public static class FunctionalGroupResults {

		@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "functional-group", type = FunctionalGroupResult.class ) )
		private final List<FunctionalGroupResult> results = new ArrayList<>();

		FunctionalGroupResults() {
		}

		@ClassUtil.NewInstanceConstructor
		FunctionalGroupResults( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public void add( final FunctionalGroupResult result ) {
			// No duplicate check, so the same device class and code can appear twice if added
			// twice.
			results.add( result );
		}

		public Collection<FunctionalGroupResult> getResults() {
			return results;
		}
	}

	@JaxbElement( name = "functional-group" )
	public static class FunctionalGroupResult {

		@JaxbElementAttributeAnnotation( name = "device-class", required = true )
		private String deviceClass;
		@JaxbElementAttributeAnnotation( name = "code", required = true )
		private String code;
		@JaxbElementAttributeAnnotation( name = "name", required = false, defaultValue = "" )
		private String name;
		@JaxbElementAttributeAnnotation( name = "outcome", required = true )
		private FunctionalGroupResultOutcome outcome;
		/**
		 * Starts empty, so failure records can be added at once without a null check.
		 */
		@JaxbElementObjectAnnotation( name = "failure-information", required = false )
		private FailureInformation failureInformation = new FailureInformation();

		@ClassUtil.NewInstanceConstructor
		FunctionalGroupResult( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		/**
		 * deviceClass must be non-null. The outcome starts as NOT_TESTED and changes only through
		 * setOutcome.
		 */
		public FunctionalGroupResult( final DeviceClass deviceClass, final String code, final String name ) {
			this.deviceClass = deviceClass.getFacet();
			this.code = code;
			this.name = name;
			this.outcome = FunctionalGroupResultOutcome.NOT_TESTED;
		}

		public String getCode() {
			return code;
		}

		public DeviceClass getDeviceClass() {
			return DeviceClass.getInstance( deviceClass );
		}

		public FailureInformation getFailureInformation() {
			return failureInformation;
		}

		public String getName() {
			return name;
		}

		public FunctionalGroupResultOutcome getOutcome() {
			return outcome;
		}

		public void setOutcome( final FunctionalGroupResultOutcome outcome ) {
			this.outcome = outcome;
		}
	}

	@JaxbElement( name = "failure-information" )
	public static class FailureInformation {

		@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "failure", type = FailureRecord.class ) )
		private final List<FailureRecord> records = new ArrayList<>();

		FailureInformation() {
		}

		@ClassUtil.NewInstanceConstructor
		FailureInformation( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public void add( final FailureRecord record ) {
			records.add( record );
		}

		/**
		 * Compares with ==, so a null type matches records whose type is null. The result is a new
		 * list in insertion order, and it is empty when nothing matches.
		 */
		public Collection<FailureRecord> getRecords( final FailureType type ) {
			final List<FailureRecord> result = new ArrayList<>();
			for( final FailureRecord record : records ) {
				if( record.getType() == type ) {
					result.add( record );
				}
			}
			return result;
		}

		/**
		 * Counts records of every type, not just one type.
		 */
		public boolean isEmpty() {
			return records.isEmpty();
		}
	}

	@JaxbElement( name = "failure" )
	public static class FailureRecord implements Comparable<FailureRecord> {

		@JaxbElementAttributeAnnotation( name = "type", required = true )
		private FailureType type;
		@JaxbElementAttributeAnnotation( name = "error-code", required = false, defaultValue = "" )
		private String errorCode;
		@JaxbElementAttributeAnnotation( name = "error-text", required = false, defaultValue = "" )
		private String errorText;

		@ClassUtil.NewInstanceConstructor
		FailureRecord( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public FailureRecord( final FailureType type, final String errorCode, final String errorText ) {
			this.type = type;
			this.errorCode = errorCode;
			this.errorText = errorText;
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorText() {
			return errorText;
		}

		public FailureType getType() {
			return type;
		}

		/** By error code, then error text, then type (a missing value first). */
		@Override
		public int compareTo( final FailureRecord other ) {
			return ORDER.compare( this, other );
		}

		/**
		 * Compares the error code, then the error text, then the type, with null first at each
		 * step. For example, ("E1","a",DEFECT) sorts before ("E1","b",RESTRICTION) because the
		 * texts differ, and a record with a null code sorts before one with "E1".
		 */
		private static final Comparator<FailureRecord> ORDER = Comparator
				.comparing( FailureRecord::getErrorCode, Comparator.nullsFirst( Comparator.<String>naturalOrder() ) )
				.thenComparing( FailureRecord::getErrorText, Comparator.nullsFirst( Comparator.<String>naturalOrder() ) )
				.thenComparing( FailureRecord::getType, Comparator.nullsFirst( Comparator.<FailureType>naturalOrder() ) );
	}

	@JaxbElement( name = "private-namespaces" )
	public static class PrivateNamespaces {

		@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "namespace", type = PrivateNamespace.class ) )
		private final List<PrivateNamespace> namespaces = new ArrayList<>();

		PrivateNamespaces() {
		}

		@ClassUtil.NewInstanceConstructor
		PrivateNamespaces( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		/**
		 * Each call appends a new entry, so a URI added twice is listed twice.
		 */
		public void add( final String namespaceURI ) {
			namespaces.add( new PrivateNamespace( namespaceURI ) );
		}

		public Collection<PrivateNamespace> getNamespaces() {
			return namespaces;
		}

		public boolean isEmpty() {
			return namespaces.isEmpty();
		}
	}

	@JaxbElement( name = "namespace" )
	public static class PrivateNamespace {

		@JaxbElementAttributeAnnotation( name = "uri", required = true )
		private String namespaceURI;

		@ClassUtil.NewInstanceConstructor
		PrivateNamespace( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		/**
		 * Package-private; in the code shown, only PrivateNamespaces.add creates entries this way.
		 */
		PrivateNamespace( final String namespaceURI ) {
			this.namespaceURI = namespaceURI;
		}

		public String getNamespaceURI() {
			return namespaceURI;
		}
	}
}
