/*
 * Holds the one required id attribute of a host-id element, mirroring AnalyzeEgmId; with no
 * superclass, the single unmarshall call in the constructor reads the whole element.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A host id a message must carry; $host-id means the owner host.
 */
@JaxbElement( name = "host-id", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AnalyzeHostId {

	@JaxbElementAttributeAnnotation( name = "id", required = true )
	private String id;

	@ClassUtil.NewInstanceConstructor
	public AnalyzeHostId( final Element root ) {
		// No field is preset, so id stays null until the unmarshaller assigns it from the id
		// attribute.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "AnalyzeHostId( " + "id=" + id + " )";
	}
}
