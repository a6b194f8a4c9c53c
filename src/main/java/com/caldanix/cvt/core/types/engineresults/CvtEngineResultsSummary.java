/*
 * Builds a flattened copy of a session's results and exceptions that JAXB can turn into XML. The
 * package-private constructor walks a CvtEngineResults and an optional CvtExceptions once. It
 * copies each CvtResult into a TestResultInfo and each CvtException into a TestExceptionInfo.
 * Every nested value is reduced to a string, long or boolean at copy time, so the XML holds only
 * attributes. The no-argument constructors let JAXB create empty instances when reading the XML
 * back.
 */
package com.caldanix.cvt.core.types.engineresults;

import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtException;
import com.caldanix.cvt.core.types.engineresults.cvtexceptions.CvtExceptions;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A flat view of a session's results and exceptions for the user interface, sent as JAXB XML.
 */
@XmlRootElement( name = "cvt-engine-results-summary" )
@XmlAccessorType( XmlAccessType.FIELD )
public class CvtEngineResultsSummary {

	@XmlAttribute( name = "test-session-id" )
	private String testSessionId;

	@XmlAttribute( name = "errors-only" )
	private boolean errorsOnly;

	/**
	 * Filled only by the constructor, but the getters hand out this live list, so a caller that
	 * adds to it changes what gets marshalled.
	 */
	@XmlElement( name = "result" )
	private final List<TestResultInfo> results = new ArrayList<>();

	@XmlElement( name = "exception" )
	private final List<TestExceptionInfo> exceptions = new ArrayList<>();

	/**
	 * JAXB needs this to build an empty object and then set fields directly, as FIELD access asks.
	 */
	CvtEngineResultsSummary() {
	}

	/**
	 * With errorsOnly only the failed results are listed.
	 */
	CvtEngineResultsSummary( final CvtEngineResults engineResults, final CvtExceptions cvtExceptions, final boolean errorsOnly ) {
		// Read through the results' session summary, so getSummary() must not return null; the id
		// is stored in its natural string form.
		this.testSessionId = engineResults.getSummary().getTestSessionId().toNaturalString();
		this.errorsOnly = errorsOnly;
		for( final CvtResult result : engineResults.getResults() ) {
			// Example: with errorsOnly true and results passed, failed, failed, only the two
			// failed ones are copied; with false all three are copied.
			if( !errorsOnly || result.isFailed() ) {
				results.add( new TestResultInfo( result ) );
			}
		}
		// A null CvtExceptions leaves the exception list empty instead of failing.
		if( cvtExceptions != null ) {
			for( final CvtException exception : cvtExceptions.getCvtExceptions() ) {
				exceptions.add( new TestExceptionInfo( exception ) );
			}
		}
	}

	public List<TestExceptionInfo> getExceptions() {
		return exceptions;
	}

	public List<TestResultInfo> getResults() {
		return results;
	}

	public String getTestSessionId() {
		return testSessionId;
	}

	public boolean isErrorsOnly() {
		return errorsOnly;
	}

	@XmlAccessorType( XmlAccessType.FIELD )
	public static class TestResultInfo {

		@XmlAttribute( name = "serial-number" )
		private long serialNumber;
		@XmlAttribute( name = "test-case-id" )
		private String testCaseId;
		@XmlAttribute( name = "message-id" )
		private long messageId;
		@XmlAttribute( name = "failed" )
		private boolean failed;
		@XmlAttribute( name = "error-code" )
		private String errorCode;
		@XmlAttribute( name = "error-text" )
		private String errorText;

		TestResultInfo() {
		}

		/**
		 * Reads each value through CvtResult's getters, which rebuild typed values from stored
		 * strings, and keeps only their plain forms.
		 */
		TestResultInfo( final CvtResult result ) {
			this.serialNumber = result.getSerialNumber();
			this.testCaseId = result.getTestCaseId().getValue();
			this.messageId = result.getMessageId();
			this.failed = result.isFailed();
			this.errorCode = result.getErrorCode().getValue();
			this.errorText = result.getErrorText();
		}

		public String getErrorCode() {
			return errorCode;
		}

		public String getErrorText() {
			return errorText;
		}

		public long getMessageId() {
			return messageId;
		}

		public long getSerialNumber() {
			return serialNumber;
		}

		public String getTestCaseId() {
			return testCaseId;
		}

		public boolean isFailed() {
			return failed;
		}
	}

	@XmlAccessorType( XmlAccessType.FIELD )
	public static class TestExceptionInfo {

		@XmlAttribute( name = "type" )
		private String type;
		@XmlAttribute( name = "text" )
		private String text;
		@XmlAttribute( name = "message-id" )
		private long messageId;
		@XmlAttribute( name = "start-message-id" )
		private long startMessageId;
		@XmlAttribute( name = "end-message-id" )
		private long endMessageId;
		@XmlAttribute( name = "in-test-session-transcript" )
		private boolean inTestSessionTranscript;

		TestExceptionInfo() {
		}

		/**
		 * The text comes from toDisplayable(), and the three message ids are unwrapped to longs so
		 * they marshal as plain attributes.
		 */
		TestExceptionInfo( final CvtException exception ) {
			this.type = exception.getType().getLabel();
			this.text = exception.toDisplayable();
			this.messageId = exception.getMessageId().getValue();
			this.startMessageId = exception.getStartMessageId().getValue();
			this.endMessageId = exception.getEndMessageId().getValue();
			this.inTestSessionTranscript = exception.isInTestSessionTranscript();
		}

		/**
		 * Each of these getters wraps the stored long in a new MessageIdType on every call, so no
		 * instance is shared with this object.
		 */
		public MessageIdType getEndMessageId() {
			return new MessageIdType( endMessageId );
		}

		public MessageIdType getMessageId() {
			return new MessageIdType( messageId );
		}

		public MessageIdType getStartMessageId() {
			return new MessageIdType( startMessageId );
		}

		public String getText() {
			return text;
		}

		public String getType() {
			return type;
		}

		public boolean isInTestSessionTranscript() {
			return inTestSessionTranscript;
		}
	}
}
