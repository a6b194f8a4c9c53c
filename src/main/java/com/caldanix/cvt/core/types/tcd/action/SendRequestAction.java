/*
 * Holds a send-request step built on CommandAction. The request body comes from the
 * g2s-class-and-command child, and the attributes choose the encoding, the send-path flags and the
 * host and EGM ids for the G2S body and the SOAP header. The constructor sets defaults, runs
 * XmlUnmarshaller, then turns an empty soapEgmId into null.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.G2sClassAndCommand;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Sends a G2S request built from the class elements it holds.
 */
@JaxbElement( name = "send-request", namespaceURI = TestCaseDefinition.NAMESPACE )
public class SendRequestAction extends CommandAction {

	@JaxbElementAttributeAnnotation( name = "encoding", required = false, defaultValue = "" )
	private String encoding;

	@JaxbElementAttributeAnnotation( name = "intentional-error", required = false, defaultValue = "false" )
	private boolean intentionalError;

	@JaxbElementAttributeAnnotation( name = "direct-send", required = false, defaultValue = "false" )
	private boolean directSend;

	@JaxbElementAttributeAnnotation( name = "force-through-channel", required = false, defaultValue = "false" )
	private boolean forceThroughChannel;

	@JaxbElementAttributeAnnotation( name = "g2s-body-host-id", required = false, defaultValue = "-1" )
	private int g2sBodyHostId;

	/**
	 * The default is the four-letter text null, not a Java null; the constructor sets the same
	 * string.
	 */
	@JaxbElementAttributeAnnotation( name = "g2s-body-egm-id", required = false, defaultValue = "null" )
	private String g2sBodyEgmId;

	@JaxbElementAttributeAnnotation( name = "soap-host-id", required = false, defaultValue = "-1" )
	private int soapHostId;

	/**
	 * Unlike g2sBodyEgmId, an empty value here does not survive construction; see the check after
	 * unmarshalling.
	 */
	@JaxbElementAttributeAnnotation( name = "soap-egm-id", required = false, defaultValue = "" )
	private String soapEgmId;

	@JaxbElementObjectAnnotation( name = "g2s-class-and-command", type = G2sClassAndCommand.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private G2sClassAndCommand g2sClassAndCommand;

	@ClassUtil.NewInstanceConstructor
	public SendRequestAction( final Element root ) {
		super( root );
		this.encoding = "";
		this.g2sBodyHostId = -1;
		this.g2sBodyEgmId = "null";
		this.soapHostId = -1;
		// Must run before the empty check below, so that check sees the parsed value.
		new XmlUnmarshaller().unmarshall( this, root );
		// Turns an empty SOAP EGM id, whether from the attribute or its empty default, into null,
		// so a blank id reads as null from getSoapEgmId while g2sBodyEgmId keeps its text form.
		if( soapEgmId != null && soapEgmId.isEmpty() ) {
			soapEgmId = null;
		}
	}

	public String getEncoding() {
		return encoding;
	}

	public boolean isIntentionalError() {
		return intentionalError;
	}

	public boolean isDirectSend() {
		return directSend;
	}

	public boolean isForceThroughChannel() {
		return forceThroughChannel;
	}

	public int getG2sBodyHostId() {
		return g2sBodyHostId;
	}

	public String getG2sBodyEgmId() {
		return g2sBodyEgmId;
	}

	public int getSoapHostId() {
		return soapHostId;
	}

	public String getSoapEgmId() {
		return soapEgmId;
	}

	public G2sClassAndCommand getG2sClassAndCommand() {
		return g2sClassAndCommand;
	}

	@Override
	public String toString() {
		return "SendRequestAction( " + "encoding=" + encoding + ", " + "intentionalError=" + intentionalError + ", " + "directSend=" + directSend + ", " + "forceThroughChannel=" + forceThroughChannel + " )";
	}
}
