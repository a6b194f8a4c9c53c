/*
 * Names one network service type that must be present before a test can run. The type is read from
 * the type attribute of a required-network-service element.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.NetworkServiceType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement( name = "required-network-service", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class RequiredNetworkService {

	/**
	 * A required attribute, which the unmarshaller converts to NetworkServiceType during the
	 * constructor.
	 */
	@JaxbElementAttributeAnnotation( name = "type", required = true )
	private NetworkServiceType networkServiceType;

	@ClassUtil.NewInstanceConstructor
	RequiredNetworkService( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public NetworkServiceType getNetworkServiceType() {
		return networkServiceType;
	}

	@Override
	public String toString() {
		return "RequiredNetworkService( " + networkServiceType + " )";
	}
}
