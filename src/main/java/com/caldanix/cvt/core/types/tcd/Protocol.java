/*
 * Holds the protocol type of a test case definition and the inclusive range of G2S versions it
 * targets, filled from the protocol element when the object is constructed. inRange lets callers
 * decide whether a test applies to a given version.
 */
package com.caldanix.cvt.core.types.tcd;

import com.caldanix.cvt.core.types.G2sProtocolVersion;
import com.caldanix.gsa.g2s.core.types.ProtocolType;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The protocol a TCD is written for and the G2S versions (inclusive range) it applies to.
 */
@JaxbElement( name = "protocol", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class Protocol {

	/**
	 * If both attributes are absent, the range runs from V1_1_0 to V3_1_0.
	 */
	@JaxbElementAttributeAnnotation( name = "max-version", required = false, defaultValue = "V3_1_0" )
	private G2sProtocolVersion maxVersion;

	@JaxbElementAttributeAnnotation( name = "min-version", required = false, defaultValue = "V1_1_0" )
	private G2sProtocolVersion minVersion;

	@JaxbElementAttributeAnnotation( name = "protocol-type", required = true )
	private ProtocolType protocolType;

	@ClassUtil.NewInstanceConstructor
	Protocol( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public ProtocolType getProtocolType() {
		return protocolType;
	}

	public boolean inRange( final G2sProtocolVersion version ) {
		// Both bounds are inclusive, so a version equal to minVersion or maxVersion is in range.
		// Comparison uses the versions' natural order, and a null version throws
		// NullPointerException.
		return version.compareTo( minVersion ) >= 0 && version.compareTo( maxVersion ) <= 0;
	}

	@Override
	public String toString() {
		return "Protocol( " + protocolType + " " + minVersion + ".." + maxVersion + " )";
	}
}
