/*
 * Resolves host names and addresses for the rest of the program. setDnsServer stores a server in a
 * shared volatile field. getAllHostAddresses reads that field once per call and either asks
 * InetAddress or queries A records from the server through JNDI, turning each returned text back
 * into an InetAddress. getHostAddress builds on that list, while getHostName always uses the
 * platform resolver for reverse look-ups.
 */
package com.caldanix.cvt.core.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Name look-ups. With no DNS server set they use the platform resolver (InetAddress); once a server
 * is set, forward look-ups ask that server through the JDK's JNDI DNS provider.
 */
public final class DnsUtil {

	/**
	 * Null means the platform resolver; volatile so a server set on one thread is seen by look-ups
	 * on others.
	 */
	private static volatile String dnsServer;

	private DnsUtil() {
	}

	/**
	 * @param server host or host:port of the DNS server to ask; null or empty returns to the platform resolver.
	 */
	public static void setDnsServer( final String server ) {
		dnsServer = server == null || server.trim().isEmpty() ? null : server.trim();
	}

	/**
	 * @return every address of the host, or an empty collection if it cannot be resolved.
	 */
	public static Collection<InetAddress> getAllHostAddresses( final String hostName ) {
		// Read once so that a concurrent setDnsServer cannot switch resolvers partway through this
		// call.
		final String server = dnsServer;
		try {
			// Address literals go straight to InetAddress, which parses them, instead of being
			// sent to the server as names.
			if( server == null || isAddressLiteral( hostName ) ) {
				return new ArrayList<>( Arrays.asList( InetAddress.getAllByName( hostName ) ) );
			}
			final Collection<InetAddress> result = new ArrayList<>();
			for( final String address : queryA( server, hostName ) ) {
				// Each value is the dotted IPv4 text of an A record, so getByName parses it rather
				// than looking it up.
				result.add( InetAddress.getByName( address ) );
			}
			return result;
		} catch( final UnknownHostException | NamingException e ) {
			return Collections.emptyList();
		}
	}

	/**
	 * @return the host's first address in text form, or null if it cannot be resolved.
	 */
	public static String getHostAddress( final String hostName ) {
		final Collection<InetAddress> addresses = getAllHostAddresses( hostName );
		// With several addresses, the first one in the returned order is used.
		return addresses.isEmpty() ? null : addresses.iterator().next().getHostAddress();
	}

	/**
	 * @return the name for the address, or the address itself if there is none.
	 */
	public static String getHostName( final String ipAddress ) {
		try {
			// getCanonicalHostName falls back to the address text when no name is found; the catch
			// is reached only when the input itself cannot be resolved.
			return InetAddress.getByName( ipAddress ).getCanonicalHostName();
		} catch( final UnknownHostException e ) {
			return ipAddress;
		}
	}

	private static boolean isAddressLiteral( final String hostName ) {
		return hostName != null && ( hostName.indexOf( ':' ) >= 0 || hostName.matches( "\\d{1,3}(\\.\\d{1,3}){3}" ) );
	}

	private static Collection<String> queryA( final String server, final String hostName ) throws NamingException {
		final Hashtable<String, String> env = new Hashtable<>();
		env.put( "java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory" );
		env.put( "java.naming.provider.url", "dns://" + server );
		final DirContext context = new InitialDirContext( env );
		try {
			// Only A records are requested, so a host with only IPv6 records yields no addresses.
			final Attributes attributes = context.getAttributes( hostName, new String[] { "A" } );
			final Attribute attribute = attributes.get( "A" );
			final Collection<String> result = new ArrayList<>();
			// If the answer carries no A attribute, the result is an empty list.
			if( attribute != null ) {
				final NamingEnumeration<?> values = attribute.getAll();
				while( values.hasMore() ) {
					result.add( values.next().toString() );
				}
			}
			return result;
		} finally {
			// Closed in finally so the context is released whether the query returns or throws.
			context.close();
		}
	}
}
