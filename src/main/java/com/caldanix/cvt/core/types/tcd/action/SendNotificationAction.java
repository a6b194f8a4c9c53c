/*
 * Holds a send-notification step built on CommandAction: an optional encoding, an
 * intentional-error flag and an optional g2s-class-and-command child describing the notification
 * body. Encoding is set to an empty string before XmlUnmarshaller reads the element. The flag and
 * the child have no preset, so they keep the Java defaults, false and null, unless unmarshalling
 * sets them.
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
 * Sends a G2S notification.
 */
@JaxbElement( name = "send-notification", namespaceURI = TestCaseDefinition.NAMESPACE )
public class SendNotificationAction extends CommandAction {

	@JaxbElementAttributeAnnotation( name = "encoding", required = false, defaultValue = "" )
	private String encoding;

	/**
	 * Not preset; as a primitive it starts false, which matches its declared default.
	 */
	@JaxbElementAttributeAnnotation( name = "intentional-error", required = false, defaultValue = "false" )
	private boolean intentionalError;

	@JaxbElementObjectAnnotation( name = "g2s-class-and-command", type = G2sClassAndCommand.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private G2sClassAndCommand g2sClassAndCommand;

	@ClassUtil.NewInstanceConstructor
	public SendNotificationAction( final Element root ) {
		super( root );
		this.encoding = "";
		// Runs after the encoding preset, so a parsed encoding attribute takes its place.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getEncoding() {
		return encoding;
	}

	public boolean isIntentionalError() {
		return intentionalError;
	}

	public G2sClassAndCommand getG2sClassAndCommand() {
		return g2sClassAndCommand;
	}

	@Override
	public String toString() {
		return "SendNotificationAction( " + "encoding=" + encoding + ", " + "intentionalError=" + intentionalError + ", " + "g2sClassAndCommand=" + g2sClassAndCommand + " )";
	}
}
