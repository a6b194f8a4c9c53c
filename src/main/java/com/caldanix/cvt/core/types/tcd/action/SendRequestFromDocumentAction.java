/*
 * Holds a send-request-from-document step built on CommandAction. The request is taken from the
 * document named by the insert-document child rather than assembled from class elements. It
 * carries the same encoding and send-path flags as SendRequestAction, but no host or EGM ids.
 * Encoding is set to an empty string before XmlUnmarshaller reads the element; the flags start
 * false and insertDocument starts null until set.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.InsertDocument;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Sends a G2S request built from a document held in a binding variable.
 */
@JaxbElement( name = "send-request-from-document", namespaceURI = TestCaseDefinition.NAMESPACE )
public class SendRequestFromDocumentAction extends CommandAction {

	@JaxbElementAttributeAnnotation( name = "encoding", required = false, defaultValue = "" )
	private String encoding;

	@JaxbElementAttributeAnnotation( name = "intentional-error", required = false, defaultValue = "false" )
	private boolean intentionalError;

	/**
	 * This flag and forceThroughChannel are passed on unchanged through their getters; nothing
	 * here checks whether both are set.
	 */
	@JaxbElementAttributeAnnotation( name = "direct-send", required = false, defaultValue = "false" )
	private boolean directSend;

	@JaxbElementAttributeAnnotation( name = "force-through-channel", required = false, defaultValue = "false" )
	private boolean forceThroughChannel;

	@JaxbElementObjectAnnotation( name = "insert-document", type = InsertDocument.class, required = false, ignoreIfEmpty = true, ordinal = 1 )
	private InsertDocument insertDocument;

	@ClassUtil.NewInstanceConstructor
	public SendRequestFromDocumentAction( final Element root ) {
		super( root );
		this.encoding = "";
		// Last step, so parsed attributes override the encoding preset.
		new XmlUnmarshaller().unmarshall( this, root );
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

	public InsertDocument getInsertDocument() {
		return insertDocument;
	}

	@Override
	public String toString() {
		return "SendRequestFromDocumentAction( " + "encoding=" + encoding + ", " + "intentionalError=" + intentionalError + ", " + "directSend=" + directSend + ", " + "forceThroughChannel=" + forceThroughChannel + " )";
	}
}
