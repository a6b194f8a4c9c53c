/*
 * Synchronized list of survey device entries. Entries added through add are unique per device
 * class and id, with the newest replacing the old; readers get copies, so they can iterate while
 * others add.
 */
package com.caldanix.cvt.core.types.egmsurvey;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The G2S devices of the survey.
 */
@JaxbElement( name = "g2s-devices" )
public class G2sSurveyDevices {

	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "g2s-device", type = G2sSurveyDevice.class ) )
	private final List<G2sSurveyDevice> devices = new ArrayList<>();

	public G2sSurveyDevices() {
	}

	@ClassUtil.NewInstanceConstructor
	public G2sSurveyDevices( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/** Adds the device, replacing one of the same class and id. */
	synchronized void add( final G2sSurveyDevice device ) {
		// Matches through AbstractSurveyDevice.is on the class facet and numeric id. The
		// replacement goes to the end of the list, not to the old entry's position.
		devices.removeIf( d -> d.is( device.toDeviceClass(), device.toDeviceId() ) );
		devices.add( device );
	}

	public synchronized Collection<G2sSurveyDevice> getAllDevices() {
		return new ArrayList<>( devices );
	}

	@Override
	public String toString() {
		return "G2sSurveyDevices( " + devices + " )";
	}
}
