/*
 * Holds a pause step whose interval is template text giving milliseconds. interval is required and
 * has no preset, so it is null until XmlUnmarshaller reads it from the element, and it is returned
 * as a GroovyTemplate, not a number.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.GroovyTemplate;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Waits for an interval (a template giving milliseconds).
 */
@JaxbElement( name = "pause", namespaceURI = TestCaseDefinition.NAMESPACE )
public class PauseAction extends Action {

	@JaxbElementAttributeAnnotation( name = "interval", required = true )
	private GroovyTemplate interval;

	@ClassUtil.NewInstanceConstructor
	public PauseAction( final Element root ) {
		super( root );
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public GroovyTemplate getInterval() {
		return interval;
	}

	@Override
	public String toString() {
		return "PauseAction( " + "interval=" + interval + " )";
	}
}
