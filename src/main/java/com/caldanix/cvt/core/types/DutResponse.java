/*
 * Carries the reply to a DUT request as an XML-mappable value. It is either read from an element
 * through the unmarshaller or built from a ticket, a name and an outcome, and `toXml` writes it
 * back out. The ticket is held as the GUID's string and turned back into a GUID on each read.
 */
package com.caldanix.cvt.core.types;

import org.w3c.dom.Element;

import uber.prime.types.GUID;
import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The answer to a DutRequest: its ticket and name, and how it ended.
 */
@JaxbElement( name = "dut-response" )
public class DutResponse {

	@JaxbElementAttributeAnnotation( name = "ticket", required = true )
	private String ticket;
	@JaxbElementAttributeAnnotation( name = "name", required = false, defaultValue = "" )
	private String name = "";
	@JaxbElementAttributeAnnotation( name = "outcome", required = true )
	private DutOutcome outcome;

	@ClassUtil.NewInstanceConstructor
	public DutResponse( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public DutResponse( final GUID ticket, final String name, final DutOutcome outcome ) {
		// A null ticket is replaced by the zero GUID. A null name falls back to an empty string,
		// matching its XML default.
		this.ticket = ticket == null ? GUID.ZERO.getValue() : ticket.getValue();
		this.name = name == null ? "" : name;
		this.outcome = outcome;
	}

	public GUID getTicket() {
		// Builds a fresh GUID from the stored string on every call.
		return new GUID( ticket );
	}

	public String getName() {
		return name;
	}

	public DutOutcome getOutcome() {
		return outcome;
	}

	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	@Override
	public String toString() {
		return "DutResponse( ticket=" + ticket + ", name=" + name + ", outcome=" + outcome + " )";
	}
}
