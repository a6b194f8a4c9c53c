/*
 * Holds one CVT exception as a kind plus three transcript message ids, a flag and a detail text,
 * and is the shared base of the sixteen concrete kinds. A concrete kind is built in one of two
 * ways. From raw values, its subclass composes the detail text. From a stored XML element, the
 * unmarshaller fills the annotated fields of the whole subclass instance. The ids are kept as
 * plain longs and wrapped again on each read, and the nested enum supplies each kind's label and
 * title for reports.
 */
package com.caldanix.cvt.core.types.engineresults.cvtexceptions;

import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;

import org.w3c.dom.Element;

import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Something CVT found in the EGM's traffic that the test cases do not cover: an unknown device,
 * namespace, event and so on. The message ids locate it in the transcript.
 */
public abstract class CvtException {

	/**
	 * The annotations declare the XML attribute for each field: absent id attributes default to 0,
	 * the flag to true and the detail to an empty string.
	 */
	@JaxbElementAttributeAnnotation( name = "message-id", required = false, defaultValue = "0" )
	private long messageId;
	@JaxbElementAttributeAnnotation( name = "start-message-id", required = false, defaultValue = "0" )
	private long startMessageId;
	@JaxbElementAttributeAnnotation( name = "end-message-id", required = false, defaultValue = "0" )
	private long endMessageId;
	@JaxbElementAttributeAnnotation( name = "in-test-session-transcript", required = false, defaultValue = "true" )
	private boolean inTestSessionTranscript;
	@JaxbElementAttributeAnnotation( name = "detail", required = false, defaultValue = "" )
	private String detail;

	/**
	 * Passes this, the concrete subclass instance, so annotated fields declared in subclasses are
	 * filled as well as the ones here.
	 */
	protected CvtException( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/**
	 * Unwraps each id at once, so a null id throws NullPointerException here rather than later;
	 * detail is stored as given.
	 */
	protected CvtException( final MessageIdType messageId, final MessageIdType startMessageId, final MessageIdType endMessageId,
			final boolean inTestSessionTranscript, final String detail ) {
		this.messageId = messageId.getValue();
		this.startMessageId = startMessageId.getValue();
		this.endMessageId = endMessageId.getValue();
		this.inTestSessionTranscript = inTestSessionTranscript;
		this.detail = detail;
	}

	public abstract CvtExceptionType getType();

	public String getDetail() {
		return detail;
	}

	/**
	 * Each call returns a new wrapper around the stored long, so changing the result cannot alter
	 * this object.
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

	public boolean isInTestSessionTranscript() {
		return inTestSessionTranscript;
	}

	public String toDisplayable() {
		return detail;
	}

	@Override
	public String toString() {
		// Shows only messageId, not the start and end ids; a CE05 with id 42 gives
		// CE05_UNKNOWN_ATTRIBUTES( Attribute a on e, messageId=42 ).
		return getType().name() + "( " + detail + ", messageId=" + messageId + " )";
	}

	/**
	 * The sixteen kinds of exception, in report order.
	 */
	public enum CvtExceptionType {
		CE01_UNKNOWN_DEVICES( "CE01", "Unknown devices" ),
		CE02_FUNCTIONAL_GROUPS_NOT_TESTED( "CE02", "Functional groups present but not tested" ),
		CE03_EXCLUDED_TEST_CASES( "CE03", "Excluded test cases" ),
		CE04_DEVICE_CLASSES_IN_TEMPLATE_BUT_NOT_TESTED( "CE04", "Device classes in the template but not tested" ),
		CE05_UNKNOWN_ATTRIBUTES( "CE05", "Unknown attributes" ),
		CE06_UNKNOWN_CHILD_ELEMENTS( "CE06", "Unknown child elements" ),
		CE07_UNKNOWN_CLASS_ELEMENTS( "CE07", "Unknown class elements" ),
		CE08_UNKNOWN_COMMAND_ELEMENTS( "CE08", "Unknown command elements" ),
		CE09_UNKNOWN_METER_NAMES( "CE09", "Unknown meter names" ),
		CE10_METERS_FOR_AN_UNKNOWN_DEVICE( "CE10", "Meters for an unknown device" ),
		CE11_UNKNOWN_NAMESPACES( "CE11", "Unknown namespaces" ),
		CE12_UNKNOWN_STATUS_OR_LOG_ELEMENTS( "CE12", "Unknown status or log elements" ),
		CE13_UNKNOWN_SUPPORTED_EVENTS( "CE13", "Unknown events in the supported event list" ),
		CE14_UNKNOWN_RECEIVED_EVENTS( "CE14", "Unknown events received" ),
		CE15_RUNTIME_ERROR( "CE15", "Runtime errors" ),
		CE16_UNKNOWN_GAT_ALGORITHM( "CE16", "Unknown GAT algorithms" );

		private final String label;
		private final String title;

		CvtExceptionType( final String label, final String title ) {
			this.label = label;
			this.title = title;
		}

		public String getLabel() {
			return label;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * values() hands back a fresh array on each call, so sorting it leaves the enum's own
		 * order untouched; the list from Arrays.asList is fixed in size.
		 */
		public static Collection<CvtExceptionType> getSortedExceptionTypes() {
			final CvtExceptionType[] result = values();
			// Sorts by label text, which matches numeric order only while labels keep two digits:
			// CE100 would come before CE11.
			Arrays.sort( result, Comparator.comparing( CvtExceptionType::getLabel ) );
			return Arrays.asList( result );
		}
	}
}
