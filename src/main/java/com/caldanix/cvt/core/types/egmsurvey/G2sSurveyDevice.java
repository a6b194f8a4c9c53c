/*
 * Survey entry for one G2S device. It adds the owner id, the configuration host id and the
 * permissions of CVT's host to the base identity. One constructor takes everything from a live
 * device as seen by a given host, including its functional groups. Another builds a bare, enabled
 * entry from an identifier and two host ids, with no permissions and no groups. The XML
 * constructor restores a saved entry. Host ids are stored as ints, with 0 when absent, and wrapped
 * back into HostId on every read.
 */
package com.caldanix.cvt.core.types.egmsurvey;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.devices.AbstractDevice;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A G2S device of the survey, with its owner and configuration host and the permissions CVT's host
 * has on it ("owner", "config", "guest", comma separated; empty for none).
 */
@JaxbElement( name = "g2s-device" )
public class G2sSurveyDevice extends AbstractSurveyDevice {

	@JaxbElementAttributeAnnotation( name = "owner-id", required = false, defaultValue = "0" )
	private int ownerId;
	@JaxbElementAttributeAnnotation( name = "config-id", required = false, defaultValue = "0" )
	private int configId;
	@JaxbElementAttributeAnnotation( name = "permissions", required = false, defaultValue = "" )
	private String permissions = "";

	@ClassUtil.NewInstanceConstructor
	public G2sSurveyDevice( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	G2sSurveyDevice( final AbstractDevice device, final HostId hostId, final boolean enabled ) {
		super( device.getDeviceClass(), device.getDeviceId(), enabled );
		this.ownerId = device.getOwnerId() == null ? 0 : device.getOwnerId().getValue();
		// When the device has several configuration hosts, only the first one its collection
		// yields is kept.
		this.configId = device.getConfigHosts().isEmpty() ? 0 : device.getConfigHosts().iterator().next().getValue();
		final StringBuilder sb = new StringBuilder();
		// Each permission is checked on its own, and a comma goes in only after an earlier entry.
		// For example, an owner that is also a guest but not a config host gives "owner,guest". A
		// null hostId gives "".
		if ( hostId != null && device.isOwner( hostId ) ) {
			sb.append( "owner" );
		}
		if ( hostId != null && device.isConfigHost( hostId ) ) {
			sb.append( sb.length() == 0 ? "" : "," ).append( "config" );
		}
		if ( hostId != null && device.isGuestHost( hostId ) ) {
			sb.append( sb.length() == 0 ? "" : "," ).append( "guest" );
		}
		this.permissions = sb.toString();
		// Groups are copied into survey form and linked back to this entry.
		replaceFunctionalGroups( device.getFunctionalGroups() );
	}

	/** A device known only by its identifier, with its owner and configuration host. */
	public G2sSurveyDevice( final G2sDeviceIdentifier device, final HostId ownerId, final HostId configId ) {
		// Always enabled, with empty permissions and no functional groups.
		super( device.getDeviceClass(), device.getDeviceId(), true );
		this.ownerId = ownerId == null ? 0 : ownerId.getValue();
		this.configId = configId == null ? 0 : configId.getValue();
	}

	public HostId getOwnerId() {
		return HostId.getInstance( ownerId );
	}

	public HostId getConfigId() {
		return HostId.getInstance( configId );
	}

	public String getPermissions() {
		return permissions;
	}

	public G2sDeviceIdentifier toDeviceIdentifier() {
		// Builds a new identifier from the stored facet and id each time.
		return new DeviceIdentifierImpl( toDeviceClass(), toDeviceId() );
	}
}
