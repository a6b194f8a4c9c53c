/*
 * Holds what an EGM reported about itself: an egm id, the surveyed G2S devices and the known
 * hosts. A survey is built empty by newInstance(EgmId) and filled through add, or read back from a
 * saved egm-survey XML document; toXml writes it out. Every device lookup scans a snapshot from
 * G2sSurveyDevices and matches on the device class facet and the numeric id. The stream and
 * XmlContent factories wrap any parse or binding failure in EgmSurveyException, so callers handle
 * one checked type.
 */
package com.caldanix.cvt.core.types.egmsurvey;

import com.caldanix.cvt.core.types.GamePlayDeviceFilter;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.types.XmlContent;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.W3CUtils;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.xml.XmlMarshaller;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * What the EGM reported about itself at the start of a test session: its devices (with their
 * functional groups and permissions) and its hosts.
 */
@JaxbElement( name = "egm-survey" )
public class EgmSurvey {

	/**
	 * Stored as a string, and empty when no id was given; getEgmId turns it back into an EgmId on
	 * every call.
	 */
	@JaxbElementAttributeAnnotation( name = "egm-id", required = false, defaultValue = "" )
	private String egmId = "";
	@JaxbElementObjectAnnotation( name = "g2s-devices", type = G2sSurveyDevices.class )
	private G2sSurveyDevices g2sSurveyDevices = new G2sSurveyDevices();
	@JaxbElementObjectAnnotation( name = "g2s-hosts", type = G2sHosts.class )
	private G2sHosts g2sHosts = new G2sHosts();

	/**
	 * A null id becomes the empty string, so the field is never null.
	 */
	private EgmSurvey( final EgmId egmId ) {
		this.egmId = egmId == null ? "" : egmId.getValue();
	}

	@ClassUtil.NewInstanceConstructor
	public EgmSurvey( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
		// If unmarshalling leaves either container null, an empty one replaces it, so the getters,
		// lookups and toString never meet null.
		if ( g2sSurveyDevices == null ) {
			g2sSurveyDevices = new G2sSurveyDevices();
		}
		if ( g2sHosts == null ) {
			g2sHosts = new G2sHosts();
		}
	}

	public static EgmSurvey newInstance( final EgmId egmId ) {
		return new EgmSurvey( egmId );
	}

	public static EgmSurvey newInstance( final InputStream is ) throws EgmSurveyException {
		try {
			return new EgmSurvey( W3CUtils.parse( is ).getDocumentElement() );
		} catch ( final W3CUtils.W3CUtilsException | RuntimeException e ) {
			throw new EgmSurveyException( e );
		}
	}

	public static EgmSurvey newInstance( final XmlContent content ) throws EgmSurveyException {
		try {
			return new EgmSurvey( W3CUtils.parse( content ).getDocumentElement() );
		} catch ( final W3CUtils.W3CUtilsException | RuntimeException e ) {
			throw new EgmSurveyException( e );
		}
	}

	public EgmId getEgmId() {
		return EgmId.getInstance( egmId );
	}

	/** Records the device as CVT's host sees it and returns its survey entry. */
	public G2sSurveyDevice add( final AbstractDevice device, final HostId hostId, final boolean enabled ) {
		// Adding a device whose class and id are already present replaces the earlier entry, so
		// the latest report wins.
		final G2sSurveyDevice surveyDevice = new G2sSurveyDevice( device, hostId, enabled );
		g2sSurveyDevices.add( surveyDevice );
		return surveyDevice;
	}

	public G2sSurveyDevices getG2sSurveyDevices() {
		return g2sSurveyDevices;
	}

	public G2sHosts getG2sHosts() {
		return g2sHosts;
	}

	public Collection<AbstractSurveyDevice> getAllDevices() {
		// The copy widens the element type to AbstractSurveyDevice; later changes to the survey do
		// not show in it.
		return new ArrayList<>( g2sSurveyDevices.getAllDevices() );
	}

	/** @return the survey entry of the device, or null. */
	public G2sSurveyDevice getDevice( final G2sDeviceIdentifier device ) {
		// The first match wins. Entries added through add are unique per class and id, but an
		// unmarshalled list is not deduplicated.
		for ( final G2sSurveyDevice d : g2sSurveyDevices.getAllDevices() ) {
			if ( d.is( device.getDeviceClass(), device.getDeviceId() ) ) {
				return d;
			}
		}
		return null;
	}

	public G2sSurveyDevice getDevice( final AbstractDevice device ) {
		// Delegates to the identifier overload, so both lookups share the same matching rule.
		return getDevice( (G2sDeviceIdentifier) device );
	}

	/** @return true when the device is in the survey and enabled. */
	public boolean isDeviceEnabled( final AbstractDevice device ) {
		final G2sSurveyDevice d = getDevice( device );
		// A device missing from the survey counts as not enabled.
		return d != null && d.isEnabled();
	}

	/** @return the gamePlay devices that pass the filter. */
	public Collection<AbstractSurveyDevice> getDevices( final GamePlayDeviceFilter filter ) {
		final List<AbstractSurveyDevice> result = new ArrayList<>();
		for ( final G2sSurveyDevice d : g2sSurveyDevices.getAllDevices() ) {
			// Only gamePlay devices are considered, and the filter sees only the device id, never
			// the class.
			if ( DeviceClass.GAME_PLAY.equals( d.toDeviceClass() ) && filter.matches( d.toDeviceId() ) ) {
				result.add( d );
			}
		}
		return result;
	}

	public XmlContent toXml() {
		return new XmlMarshaller().marshall( this );
	}

	@Override
	public String toString() {
		// Shows counts rather than contents, to keep the log line short.
		return "EgmSurvey( egmId=" + egmId + ", devices=" + g2sSurveyDevices.getAllDevices().size() + ", hosts="
				+ g2sHosts.getHosts().size() + " )";
	}
}
