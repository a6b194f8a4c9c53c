/*
 * Holds the one required id attribute of an egm-id element; it has no superclass, so the single
 * unmarshall call in the constructor reads everything.
 */
package com.caldanix.cvt.core.types.tcd.asserts;

import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * An EGM id a message must carry; $egm-id means the EGM under test.
 */
@JaxbElement( name = "egm-id", namespaceURI = TestCaseDefinition.NAMESPACE )
public class AnalyzeEgmId {

	@JaxbElementAttributeAnnotation( name = "id", required = true )
	private String id;

	@ClassUtil.NewInstanceConstructor
	public AnalyzeEgmId( final Element root ) {
		// Nothing is preset, so id stays null unless the unmarshaller assigns it.
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public String getId() {
		return id;
	}

	@Override
	public String toString() {
		return "AnalyzeEgmId( " + "id=" + id + " )";
	}
}
