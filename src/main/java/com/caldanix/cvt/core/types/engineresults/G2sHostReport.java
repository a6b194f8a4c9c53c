/*
 * Keeps a list of hosts, each with its id and location, as a host-report XML element. add takes
 * either a ready Host or a G2sHost from the survey types, and the Element constructor reads the
 * list back.
 */
package com.caldanix.cvt.core.types.engineresults;

import com.caldanix.cvt.core.types.egmsurvey.G2sHost;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementAttributeAnnotation;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The hosts registered with the EGM at the end of a test session.
 */
@JaxbElement( name = "host-report" )
public class G2sHostReport {

	/**
	 * Insertion order is kept and duplicates are not filtered.
	 */
	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "host", type = Host.class ) )
	private final List<Host> hosts = new ArrayList<>();

	public G2sHostReport() {
	}

	@ClassUtil.NewInstanceConstructor
	public G2sHostReport( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	public void add( final Host host ) {
		hosts.add( host );
	}

	public void add( final G2sHost host ) {
		add( new Host( host.getHostId(), host.getHostLocation() ) );
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public Collection<Host> getHosts() {
		return hosts;
	}

	public boolean isEmpty() {
		return hosts.isEmpty();
	}

	@JaxbElement( name = "host" )
	public static class Host {

		@JaxbElementAttributeAnnotation( name = "host-id", required = true )
		private String hostId;
		@JaxbElementAttributeAnnotation( name = "host-location", required = false, defaultValue = "" )
		private String hostLocation;

		@ClassUtil.NewInstanceConstructor
		Host( final Element root ) {
			new XmlUnmarshaller().unmarshall( this, root );
		}

		public Host( final HostId hostId, final String hostLocation ) {
			// The host id must not be null; it is stored as the text of its value and parsed again
			// by getHostId.
			this.hostId = String.valueOf( hostId.getValue() );
			// A null location becomes empty, matching the attribute default.
			this.hostLocation = hostLocation == null ? "" : hostLocation;
		}

		public HostId getHostId() {
			return HostId.getInstance( hostId );
		}

		public String getHostLocation() {
			return hostLocation;
		}
	}
}
