/*
 * Holds the devices a test case needs and offers two lookups: by the name the test case gives a
 * device, and for the device under test. Requirements keeps an empty instance when the test case
 * has no required-device-mapping element.
 */
package com.caldanix.cvt.core.types.tcd;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

@JaxbElement( name = "required-device-mapping", namespaceURI = TestCaseDefinition.NAMESPACE )
public final class RequiredDeviceMapping {

	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "required-device", type = RequiredDevice.class ) )
	private final List<RequiredDevice> requiredDevices = new ArrayList<>();

	RequiredDeviceMapping() {
	}

	@ClassUtil.NewInstanceConstructor
	RequiredDeviceMapping( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/**
	 * The required device with the given name, or null.
	 */
	public RequiredDevice getDevice( final String id ) {
		for( final RequiredDevice device : requiredDevices ) {
			// Compares the id's string value exactly, case included. The first match wins, so a
			// later device with the same name is never returned. A null argument matches nothing,
			// because String.equals(null) is false.
			if( device.getId().getValue().equals( id ) ) {
				return device;
			}
		}
		return null;
	}

	/**
	 * The required device marked device-under-test, or null.
	 */
	public RequiredDevice getDeviceUnderTest() {
		// If several devices are flagged as under test, only the earliest in the list is returned.
		for( final RequiredDevice device : requiredDevices ) {
			if( device.isDeviceUnderTest() ) {
				return device;
			}
		}
		return null;
	}

	public List<RequiredDevice> getRequiredDevices() {
		return requiredDevices;
	}

	public int getSize() {
		return requiredDevices.size();
	}

	@Override
	public String toString() {
		return "RequiredDeviceMapping( " + requiredDevices + " )";
	}
}
