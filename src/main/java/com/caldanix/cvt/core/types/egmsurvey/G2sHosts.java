/*
 * Collects the survey's hosts, keyed by host id. Hosts come from three sources: a ready G2sHost,
 * the entries of a commConfig host list, or the owner and configuration host ids found in a
 * communications descriptor list. Every source ends in the synchronized add, which drops any entry
 * equal by host id before appending. As a result, hosts added this way stay unique and the latest
 * report for an id wins.
 */
package com.caldanix.cvt.core.types.egmsurvey;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.gsa.g2s.commands.commconfig.CommConfigCommHostList;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.commconfig.CommConfigDeviceCommConfigHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.w3c.dom.Element;

import uber.prime.utils.ClassUtil;
import uber.prime.utils.jaxb.JaxbElement;
import uber.prime.utils.jaxb.JaxbElementObjectAnnotation;
import uber.prime.utils.jaxb.JaxbListAnnotation;
import uber.prime.utils.xml.XmlUnmarshaller;

/**
 * The hosts of the survey, one per host id.
 */
@JaxbElement( name = "g2s-hosts" )
public class G2sHosts {

	@JaxbListAnnotation( compositeTypes = @JaxbElementObjectAnnotation( name = "g2s-host", type = G2sHost.class ) )
	private final List<G2sHost> hosts = new ArrayList<>();

	public G2sHosts() {
	}

	@ClassUtil.NewInstanceConstructor
	public G2sHosts( final Element root ) {
		new XmlUnmarshaller().unmarshall( this, root );
	}

	/** Adds the host, replacing one with the same id. */
	public synchronized void add( final G2sHost host ) {
		// remove uses G2sHost.equals, which compares only host ids, so the old entry goes whatever
		// its location. The new entry always lands at the end of the list.
		hosts.remove( host );
		hosts.add( host );
	}

	public void add( final CommConfigDeviceCommConfigHost host ) {
		add( new G2sHost( host.getHostId(), host.getHostIndex(), host.getHostLocation(), host.isHostRegistered() ) );
	}

	/** Takes the hosts of the EGM's commConfig host list. */
	public void update( final CommConfigCommHostList hostList ) {
		for ( final CommConfigDeviceCommConfigHost host : hostList.getHosts() ) {
			add( host );
		}
	}

	/**
	 * Takes the hosts that own or configure a device in the descriptor list; a host CVT plays gets the
	 * location from the host map.
	 */
	public void update( final CvtHostMap hostMap, final CommunicationsDescriptorList descriptorList ) {
		// The id comparator makes an id that appears as both owner and config, or on several
		// descriptors, count once, and hosts are added in ascending id order.
		final Collection<HostId> ids = new TreeSet<>( ( a, b ) -> Integer.compare( a.getValue(), b.getValue() ) );
		for ( final G2sDeviceDescriptor descriptor : descriptorList.getDescriptors() ) {
			if ( descriptor.getOwnerId() != null ) {
				ids.add( descriptor.getOwnerId() );
			}
			if ( descriptor.getConfigHost() != null ) {
				ids.add( descriptor.getConfigHost() );
			}
		}
		for ( final HostId id : ids ) {
			// An id with value 0 gets no host entry.
			if ( id.getValue() == 0 ) {
				continue;
			}
			String location = "";
			if ( hostMap != null ) {
				// When several map entries carry the id, the last one's URL wins; with no match,
				// or no map, the location stays empty.
				for ( final CvtHostMap.HostMapEntry entry : hostMap.getEntries() ) {
					if ( entry.getHostId() != null && entry.getHostId().getValue() == id.getValue() ) {
						location = entry.getUrl();
					}
				}
			}
			// Index 0 and registered true are fixed here, because the descriptor list supplies
			// neither value.
			add( new G2sHost( id, 0, location, true ) );
		}
	}

	public synchronized Collection<G2sHost> getHosts() {
		// Snapshot in insertion order; for an order by id, use getHostsSorted.
		return new ArrayList<>( hosts );
	}

	public synchronized Collection<G2sHost> getHostsSorted() {
		// The TreeSet orders hosts by ascending id through compareTo, and keeps one entry per id
		// even if the list held duplicates.
		return new TreeSet<>( hosts );
	}

	@Override
	public String toString() {
		return "G2sHosts( " + getHostsSorted() + " )";
	}
}
