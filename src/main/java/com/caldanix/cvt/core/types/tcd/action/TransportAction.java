/*
 * Holds a transport step read from a DOM element. Its required operation attribute selects START
 * or STOP and is filled by XmlUnmarshaller; with no preset, the field stays null until then.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Starts or stops the transport services.
 */
@JaxbElement( name = "transport", namespaceURI = TestCaseDefinition.NAMESPACE )
public class TransportAction extends Action {

	@JaxbElementAttributeAnnotation( name = "operation", required = true )
	private TransportAction.TransportOperation transportOperation;

	@ClassUtil.NewInstanceConstructor
	public TransportAction( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public TransportAction.TransportOperation getTransportOperation() {
		return transportOperation;
	}

	/**
	 * Only these two values exist, so code switching on getTransportOperation needs just these
	 * cases plus null.
	 */
	public enum TransportOperation {
		START,
		STOP;
	}

	@Override
	public String toString() {
		return "TransportAction( " + "transportOperation=" + transportOperation + " )";
	}
}
