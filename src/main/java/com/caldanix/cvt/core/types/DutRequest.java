/*
 * Base of the operator requests. A request carries a ticket, a name, the operator's timeout and
 * CVT's internal polling interval in milliseconds, the message id where the test case started, the
 * events it waits on and a wait-for-request setting. It is made in one of two ways: the field
 * constructor, which draws a new GUID ticket, or the Element constructor, which reads every field,
 * ticket included, from XML written by toXml. That round trip keeps the ticket the DutResponse
 * names.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.cvt.core.types.tcd.OneEventOf;
import com.caldanix.cvt.core.types.tcd.action.DutAction;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.exceptions.UberException;
import uber.prime.types.GUID;
import uber.prime.types.UberDuration;
import uber.prime.types.XmlContent;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A request to the person (or robot) operating the device under test. Each request carries a ticket
 * that its DutResponse names.
 */
public abstract class DutRequest {

	/** One second between checks unless set otherwise. */
	private static final long DEFAULT_INTERNAL_TIMEOUT = 1000L;

	/** A DUT request could not be read from its XML form. */
	public static class DutRequestException extends UberException {
		private static final long serialVersionUID = 1L;

		public DutRequestException( final W3CUtils.W3CUtilsException e ) {
			super( e );
		}
	}

	/**
	 * Stored as text; getTicket wraps it in a new GUID on each call.
	 */
	@JaxbElementAttributeAnnotation( name = "ticket", required = true )
	private String ticket;
	@JaxbElementAttributeAnnotation( name = "name", required = false, defaultValue = "" )
	private String name = "";
	/**
	 * Held in milliseconds, like internalTimeout. Both are converted to and from UberDuration only
	 * in the accessors.
	 */
	@JaxbElementAttributeAnnotation( name = "timeout", required = false, defaultValue = "0" )
	private long timeout;
	@JaxbElementAttributeAnnotation( name = "internal-timeout", required = false, defaultValue = "1000" )
	private long internalTimeout = DEFAULT_INTERNAL_TIMEOUT;
	/**
	 * Held as a raw long, and zero when the constructor got no message id.
	 */
	@JaxbElementAttributeAnnotation( name = "start-test-case-message-id", required = false, defaultValue = "0" )
	private long startTestCaseMessageId;
	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "one-event-of", type = OneEventOf.class ) )
	private final List<OneEventOf> events = new ArrayList<>();
	@JaxbElementObjectAnnotation( name = "wait-for-request", type = DutAction.WaitForRequest.class )
	private DutAction.WaitForRequest waitForRequest;

	protected DutRequest( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	protected DutRequest( final UberDuration timeout, final String name, final MessageIdType startTestCaseMessageId,
			final Collection<OneEventOf> events, final DutAction.WaitForRequest waitForRequest ) {
		// Every request built in code gets a fresh GUID, while requests read from XML keep the
		// ticket they carry.
		this.ticket = GUID.newInstance().getValue();
		this.name = name == null ? "" : name;
		// A null timeout is stored as 0 ms.
		this.timeout = timeout == null ? 0L : timeout.asMilliseconds();
		this.startTestCaseMessageId = startTestCaseMessageId == null ? 0L : startTestCaseMessageId.getValue();
		if ( events != null ) {
			// The given events are copied into this request's own list, so later changes to the
			// caller's collection do not show here. getEvents, however, returns that list itself.
			this.events.addAll( events );
		}
		// A null waitForRequest becomes a default WaitForRequest, so a request built in code
		// always holds one.
		this.waitForRequest = waitForRequest == null ? new DutAction.WaitForRequest() : waitForRequest;
	}

	public GUID getTicket() {
		return new GUID( ticket );
	}

	public String getName() {
		return name;
	}

	/** @return the time the request gives the operator (zero: no limit). */
	public UberDuration getTimeout() {
		return UberDuration.newInstance( timeout );
	}

	/** @return how long CVT waits for the response before it checks the transcript and its stop flag again. */
	public UberDuration getInternalTimeout() {
		return UberDuration.newInstance( internalTimeout );
	}

	public void setInternalTimeout( final UberDuration timeout ) {
		// Null becomes 0 ms.
		this.internalTimeout = timeout == null ? 0L : timeout.asMilliseconds();
	}

	public MessageIdType getStartTestCaseMessageId() {
		return new MessageIdType( startTestCaseMessageId );
	}

	public Collection<OneEventOf> getEvents() {
		return events;
	}

	public DutAction.WaitForRequest getWaitForRequest() {
		// When the field is null, a fresh default is returned on each call and never stored, so
		// changes to that object do not stick.
		return waitForRequest == null ? new DutAction.WaitForRequest() : waitForRequest;
	}

	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "( ticket=" + ticket + ", name=" + name + " )";
	}
}
