/*
 * One host the survey records: its host id, index, location and registered flag. Equality, hash
 * and ordering all rest on the host id alone, so two entries with the same id but different
 * locations are equal. G2sHosts relies on this to replace a host by id and to sort hosts by id.
 */
package com.caldanix.cvt.core.types.egmsurvey;

import com.caldanix.gsa.g2s.core.types.HostId;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * A host the EGM knows: its id, index and location.
 */
@JaxbElement( name = "g2s-host" )
public class G2sHost implements Comparable<G2sHost> {

	@JaxbElementAttributeAnnotation( name = "host-id", required = true )
	private int hostId;
	/**
	 * Defaults to 0 when the attribute is absent; hosts derived from descriptor lists are also
	 * given 0.
	 */
	@JaxbElementAttributeAnnotation( name = "host-index", required = false, defaultValue = "0" )
	private int hostIndex;
	@JaxbElementAttributeAnnotation( name = "host-location", required = false, defaultValue = "" )
	private String hostLocation = "";
	@JaxbElementAttributeAnnotation( name = "registered", required = false, defaultValue = "true" )
	private boolean registered = true;

	@ClassUtil.NewInstanceConstructor
	public G2sHost( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public G2sHost( final HostId hostId, final int hostIndex, final String hostLocation, final boolean registered ) {
		this.hostId = hostId.getValue();
		this.hostIndex = hostIndex;
		// A null location is stored as the empty string, so toString and the getters never return
		// null for it.
		this.hostLocation = hostLocation == null ? "" : hostLocation;
		this.registered = registered;
	}

	public HostId getHostId() {
		return HostId.getInstance( hostId );
	}

	public int getHostIndex() {
		return hostIndex;
	}

	public String getHostLocation() {
		return hostLocation;
	}

	public boolean isRegistered() {
		return registered;
	}

	@Override
	public int compareTo( final G2sHost other ) {
		// Sorts by ascending host id, which agrees with equals, so a TreeSet of hosts keeps one
		// entry per id.
		return Integer.compare( hostId, other.hostId );
	}

	@Override
	public boolean equals( final Object obj ) {
		return obj instanceof G2sHost && ( (G2sHost) obj ).hostId == hostId;
	}

	@Override
	public int hashCode() {
		// The hash is the id itself, consistent with equals.
		return hostId;
	}

	@Override
	public String toString() {
		return "G2sHost( " + hostId + " @ " + hostLocation + " )";
	}
}
