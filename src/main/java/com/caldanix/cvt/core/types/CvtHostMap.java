/*
 * Keeps one entry per host role that CVT acts as, each with a host id and a URL built from
 * protocol, bind address, port and a path taken from the role. The constructor seeds four roles
 * with ids 1 to 4. add swaps a role's entry for a new one, and setBindAddress pushes one address
 * into every entry present at that moment. The map methods lock the map, but the entries they hand
 * out are the live, mutable objects.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.cvt.core.types.tcd.HostType;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The G2S hosts CVT plays, one per host role, with the address each one listens on.
 */
public class CvtHostMap {

	/**
	 * Kept in insertion order: the seeded roles come first, and a replaced role moves to the end
	 * because add removes it and then appends.
	 */
	private final List<HostMapEntry> entries = new ArrayList<>();

	/** One host per role: owner 1, guest 2, non-guest 3, configurator 4; no bind address yet. */
	public CvtHostMap() {
		entries.add( new HostMapEntry( HostType.OWNER, HostId.getInstance( 1 ) ) );
		entries.add( new HostMapEntry( HostType.GUEST, HostId.getInstance( 2 ) ) );
		entries.add( new HostMapEntry( HostType.NON_GUEST, HostId.getInstance( 3 ) ) );
		entries.add( new HostMapEntry( HostType.CONFIGURATOR, HostId.getInstance( 4 ) ) );
	}

	/** Adds a host for the role, replacing the role's host if it has one. */
	public synchronized HostMapEntry add( final HostType hostType, final HostId hostId ) {
		// Removing first keeps at most one entry per role. The new entry starts with the
		// HostMapEntry defaults, so any protocol, port, bind address or path set on the old one is
		// dropped.
		entries.removeIf( e -> e.getHostType() == hostType );
		final HostMapEntry entry = new HostMapEntry( hostType, hostId );
		entries.add( entry );
		return entry;
	}

	public synchronized Collection<HostMapEntry> getEntries() {
		// A snapshot of the list, so later adds do not show in it; its entries are still the same
		// objects the map holds.
		return new ArrayList<>( entries );
	}

	/** @return the entry of the role, or null. */
	public synchronized HostMapEntry getEntry( final HostType hostType ) {
		// A linear scan in which the first entry whose role matches wins.
		for ( final HostMapEntry entry : entries ) {
			if ( entry.getHostType() == hostType ) {
				return entry;
			}
		}
		return null;
	}

	/** @return the host id of the role, or null when the map has no such host. */
	public HostId getHostId( final HostType hostType ) {
		final HostMapEntry entry = getEntry( hostType );
		return entry == null ? null : entry.getHostId();
	}

	/** Sets the address every host listens on. */
	public synchronized void setBindAddress( final String bindAddress ) {
		// Only entries present now change. An entry added later keeps its empty address until this
		// runs again.
		for ( final HostMapEntry entry : entries ) {
			entry.setBindAddress( bindAddress );
		}
	}

	@Override
	public String toString() {
		return "CvtHostMap( " + getEntries() + " )";
	}

	/** One host: its role, id and listening address (protocol://bindAddress:port/path). */
	public static class HostMapEntry {
		private final HostType hostType;
		private HostId hostId;
		private String protocol = "http";
		private String bindAddress = "";
		private int port;
		private String path;

		public HostMapEntry( final HostType hostType, final HostId hostId ) {
			this.hostType = hostType;
			this.hostId = hostId;
			// The path is derived from the role: NON_GUEST gives "/g2s/non-guest" and OWNER gives
			// "/g2s/owner".
			this.path = "/g2s/" + hostType.name().toLowerCase().replace( '_', '-' );
		}

		public HostType getHostType() {
			return hostType;
		}

		public HostId getHostId() {
			return hostId;
		}

		public void setHostId( final HostId hostId ) {
			this.hostId = hostId;
		}

		public String getProtocol() {
			return protocol;
		}

		public void setProtocol( final String protocol ) {
			this.protocol = protocol;
		}

		public boolean isSsl() {
			return "https".equalsIgnoreCase( protocol );
		}

		public String getBindAddress() {
			return bindAddress;
		}

		public void setBindAddress( final String bindAddress ) {
			// Null is stored as an empty string, so getUrl can call indexOf on it without a null
			// check.
			this.bindAddress = bindAddress == null ? "" : bindAddress;
		}

		public int getPort() {
			return port;
		}

		public void setPort( final int port ) {
			this.port = port;
		}

		public String getPath() {
			return path;
		}

		public void setPath( final String path ) {
			this.path = path;
		}

		/** An IPv6 bind address, with its zone id if any, stands in brackets. */
		public String getUrl() {
			final String host = bindAddress.indexOf( ':' ) >= 0 && !bindAddress.startsWith( "[" ) ? "[" + bindAddress + "]"
					: bindAddress;
			// A port of zero or less is left out of the URL entirely.
			return protocol + "://" + host + ( port > 0 ? ":" + port : "" ) + path;
		}

		@Override
		public String toString() {
			return hostType + "[" + hostId + "] " + getUrl();
		}
	}
}
