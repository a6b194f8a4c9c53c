/*
 * Carries a mark-comms-channel-lost step read from a DOM element, naming whose channel it applies
 * to. host is set to HostType.OWNER, matching the annotation default, before XmlUnmarshaller reads
 * the element.
 */
package com.caldanix.cvt.core.types.tcd.action;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.cvt.core.types.tcd.TestCaseDefinition;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * Marks the comms channel to a host as lost.
 */
@JaxbElement( name = "mark-comms-channel-lost", namespaceURI = TestCaseDefinition.NAMESPACE )
public class MarkCommsChannelLostAction extends Action {

	@JaxbElementAttributeAnnotation( name = "host", required = false, defaultValue = "OWNER" )
	private HostType host;

	@ClassUtil.NewInstanceConstructor
	public MarkCommsChannelLostAction( final Element root ) {
		super( root );
		// Must come before unmarshalling, so that an explicit host attribute replaces OWNER rather
		// than being replaced by it.
		this.host = HostType.OWNER;
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public HostType getHost() {
		return host;
	}

	@Override
	public String toString() {
		return "MarkCommsChannelLostAction( " + "host=" + host + " )";
	}
}
