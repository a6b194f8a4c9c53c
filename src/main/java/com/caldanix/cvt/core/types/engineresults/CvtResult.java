/*
 * Holds one test-step outcome as flat strings, longs and booleans, each annotated as an attribute
 * of a cvt-result element for XmlMarshaller and XmlUnmarshaller. Typed values such as TestCaseId,
 * DeviceClass and ErrorCode are reduced to strings on construction and rebuilt by the getters on
 * every call. New results take the next value of a process-wide counter. Results read back from
 * XML keep the serial number stored there and leave the counter alone. The id-ref attribute starts
 * at zero and is set later through setIdRef, which TranscriptMap.update calls with the matching
 * transcript map entry.
 */
package com.caldanix.cvt.core.types.engineresults;

import com.caldanix.cvt.core.types.FunctionalGroupCode;
import com.caldanix.cvt.core.types.TestCaseId;
import com.caldanix.cvt.core.types.TestCaseResult;
import com.caldanix.cvt.core.types.tcd.ErrorCode;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * One result row of a test case step: passed or failed, with its error code and text. Each result
 * gets a serial number, unique in this process, that the transcript's add-cvt-result record names.
 */
@JaxbElement( name = "cvt-result" )
public class CvtResult implements TestCaseResult {

	/**
	 * Shared by all threads; incrementAndGet gives each construction its own value, starting at 1
	 * for the first result built in the process.
	 */
	private static final AtomicLong SERIAL_NUMBERS = new AtomicLong();

	@JaxbElementAttributeAnnotation( name = "serial-number", required = true )
	private long serialNumber;
	@JaxbElementAttributeAnnotation( name = "functional-group-code", required = false, defaultValue = "" )
	private String functionalGroupCode;
	@JaxbElementAttributeAnnotation( name = "minor-functional-group-code", required = false, defaultValue = "" )
	private String minorFunctionalGroupCode;
	@JaxbElementAttributeAnnotation( name = "functional-group-name", required = false, defaultValue = "" )
	private String functionalGroupName;
	@JaxbElementAttributeAnnotation( name = "test-case-id", required = true )
	private String testCaseId;
	@JaxbElementAttributeAnnotation( name = "device-class", required = false, defaultValue = "" )
	private String deviceClass;
	@JaxbElementAttributeAnnotation( name = "device-id", required = false, defaultValue = "0" )
	private String deviceUnderTest;
	@JaxbElementAttributeAnnotation( name = "message-id", required = false, defaultValue = "0" )
	private long messageId;
	@JaxbElementAttributeAnnotation( name = "failed", required = false, defaultValue = "false" )
	private boolean failed;
	@JaxbElementAttributeAnnotation( name = "step-id", required = false, defaultValue = "" )
	private String stepId;
	@JaxbElementAttributeAnnotation( name = "error-code", required = false, defaultValue = "" )
	private String errorCode;
	@JaxbElementAttributeAnnotation( name = "error-text", required = false, defaultValue = "" )
	private String errorText;
	@JaxbElementAttributeAnnotation( name = "present-not-tested", required = false, defaultValue = "false" )
	private boolean presentNotTested;
	@JaxbElementAttributeAnnotation( name = "terminal", required = false, defaultValue = "false" )
	private boolean terminal;
	@JaxbElementAttributeAnnotation( name = "continuous", required = false, defaultValue = "false" )
	private boolean continuousTest;
	@JaxbElementAttributeAnnotation( name = "id-ref", required = false, defaultValue = "0" )
	private long idRef;

	@ClassUtil.NewInstanceConstructor
	public CvtResult( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public CvtResult( final FunctionalGroupCode functionalGroupCode, final String minorFunctionalGroupCode, final String functionalGroupName,
			final TestCaseId testCaseId, final DeviceClass deviceClass, final DeviceId deviceUnderTest, final long messageId, final boolean failed,
			final GUID stepId, final ErrorCode errorCode, final String errorText, final boolean presentNotTested, final boolean terminal,
			final boolean continuousTest ) {
		// Serials rise in construction order: the first three results built in a process get 1, 2
		// and 3.
		this.serialNumber = SERIAL_NUMBERS.incrementAndGet();
		// Null optional arguments become the same text as the defaultValue in each field's
		// annotation, so a missing value looks the same whether built here or read from XML.
		this.functionalGroupCode = functionalGroupCode == null ? "" : functionalGroupCode.getValue();
		this.minorFunctionalGroupCode = minorFunctionalGroupCode == null ? "" : minorFunctionalGroupCode;
		this.functionalGroupName = functionalGroupName == null ? "" : functionalGroupName;
		// No null check: a test case id must be given, in line with its required attribute.
		this.testCaseId = testCaseId.getValue();
		this.deviceClass = deviceClass == null ? "" : deviceClass.getFacet();
		// A missing device becomes "0", the same text the device-id default uses.
		this.deviceUnderTest = deviceUnderTest == null ? "0" : String.valueOf( deviceUnderTest.getValue() );
		this.messageId = messageId;
		this.failed = failed;
		this.stepId = stepId == null ? "" : stepId.getValue();
		this.errorCode = errorCode == null ? "" : errorCode.getValue();
		this.errorText = errorText == null ? "" : errorText;
		this.presentNotTested = presentNotTested;
		this.terminal = terminal;
		this.continuousTest = continuousTest;
	}

	/**
	 * Without a device class: getDeviceClass() then answers the test case's device class.
	 */
	public CvtResult( final FunctionalGroupCode functionalGroupCode, final String minorFunctionalGroupCode, final String functionalGroupName,
			final TestCaseId testCaseId, final DeviceId deviceUnderTest, final long messageId, final boolean failed, final GUID stepId,
			final ErrorCode errorCode, final String errorText, final boolean presentNotTested, final boolean terminal, final boolean continuousTest ) {
		// Passes a null device class, which is stored as empty and later resolved by
		// getDeviceClass.
		this( functionalGroupCode, minorFunctionalGroupCode, functionalGroupName, testCaseId, null, deviceUnderTest, messageId, failed, stepId,
				errorCode, errorText, presentNotTested, terminal, continuousTest );
	}

	public CvtResult( final FunctionalGroupCode functionalGroupCode, final String minorFunctionalGroupCode, final String functionalGroupName,
			final TestCaseId testCaseId, final DeviceId deviceUnderTest, final long messageId, final boolean failed, final GUID stepId,
			final ErrorCode errorCode, final String errorText, final boolean presentNotTested, final boolean terminal ) {
		// Same as the constructor above, with continuousTest fixed to false.
		this( functionalGroupCode, minorFunctionalGroupCode, functionalGroupName, testCaseId, deviceUnderTest, messageId, failed, stepId,
				errorCode, errorText, presentNotTested, terminal, false );
	}

	/**
	 * @throws CvtResultException if the content is not a cvt-result document.
	 */
	public static CvtResult getInstance( final XmlContent content ) throws CvtResultException {
		// Only parse failures are turned into CvtResultException, and the original exception is
		// kept as the cause.
		try {
			return new CvtResult( W3CUtils.parse( content ).getDocumentElement() );
		} catch( final W3CUtils.W3CUtilsException e ) {
			throw new CvtResultException( e );
		}
	}

	@Override
	public DeviceClass getDeviceClass() {
		// An empty class falls back to getTestCaseId().getDeviceClass(); it is empty when the
		// shorter constructors ran or the XML left the attribute out. Otherwise the stored facet
		// is looked up again.
		if( deviceClass.isEmpty() ) {
			return getTestCaseId().getDeviceClass();
		}
		return DeviceClass.getInstance( deviceClass );
	}

	@Override
	public DeviceId getDeviceUnderTest() {
		// Parsed from the stored text on each call; "0" is what the constructors store when no
		// device was given.
		return DeviceId.getInstance( deviceUnderTest );
	}

	public ErrorCode getErrorCode() {
		return new ErrorCode( errorCode );
	}

	public String getErrorText() {
		return errorText;
	}

	@Override
	public FunctionalGroupCode getFunctionalGroupCode() {
		return new FunctionalGroupCode( functionalGroupCode );
	}

	public String getFunctionalGroupName() {
		return functionalGroupName;
	}

	@Override
	public TranscriptMap.TranscriptMapEntryId getIdRef() {
		// A value of 0 means setIdRef was never called with an entry, or was called with null.
		return new TranscriptMap.TranscriptMapEntryId( idRef );
	}

	@Override
	public long getMessageId() {
		return messageId;
	}

	public String getMinorFunctionalGroupCode() {
		return minorFunctionalGroupCode;
	}

	@Override
	public long getSerialNumber() {
		return serialNumber;
	}

	public GUID getStepId() {
		// stepId is empty when none was given, and the GUID is built from that text as it is.
		return new GUID( stepId );
	}

	@Override
	public TestCaseId getTestCaseId() {
		return TestCaseId.newInstance( testCaseId );
	}

	public boolean isContinuousTest() {
		return continuousTest;
	}

	public boolean isFailed() {
		return failed;
	}

	public boolean isPresentNotTested() {
		return presentNotTested;
	}

	public boolean isTerminal() {
		return terminal;
	}

	public void setIdRef( final TranscriptMap.TranscriptMapEntryId idRef ) {
		// Null resets the reference to 0, the same as the attribute's default.
		this.idRef = idRef == null ? 0 : idRef.getValue();
	}

	public XmlContent toXml() {
		// Marshals the current field values, serialNumber and idRef included, so setIdRef must
		// come first if the reference is to appear.
		return new XmlMarshaller().marshall( this );
	}

	@Override
	public String toString() {
		return "CvtResult( serial=" + serialNumber + ", testCaseId=" + testCaseId + ", failed=" + failed + ", errorCode=" + errorCode
				+ ", messageId=" + messageId + " )";
	}

	/**
	 * Checked wrapper thrown by getInstance; its constructor is package-private, so only this
	 * package creates it.
	 */
	public static class CvtResultException extends Exception {

		private static final long serialVersionUID = 1L;

		CvtResultException( final Throwable cause ) {
			super( cause );
		}
	}
}
