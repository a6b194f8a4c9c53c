/*
 * Maps test-case device ids to concrete devices: each entry pairs a DeviceIdDefinition with a
 * device class, a device id and a permissions string. add replaces by id, update swaps in copies
 * of another map's entries, and lookups go by the id's string value, with deviceUnderTest as the
 * entry most callers ask for. The list is guarded by the map's monitor, and entries have only
 * final fields.
 */
package com.caldanix.cvt.core.types;

import com.caldanix.cvt.core.types.tcd.DeviceIdDefinition;
import com.caldanix.cvt.core.types.tcd.DeviceIdReference;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The devices a test case runs against, each under the id its definition names (deviceUnderTest
 * and any secondary devices), with the permissions the test case needs on it.
 */
public class DeviceMap {

	/**
	 * Kept in insertion order; a replaced id moves to the end.
	 */
	private final List<DeviceMapEntry> entries = new ArrayList<>();

	public DeviceMap() {
	}

	/** A copy of the other map. */
	public DeviceMap( final DeviceMap other ) {
		// Starts empty and copies the other map's entries; a null other leaves this map empty.
		update( other );
	}

	/** Adds the device under this id, replacing an entry with the same id. */
	public synchronized void add( final DeviceIdDefinition id, final DeviceClass deviceClass, final DeviceId deviceId,
			final String permissions ) {
		// Matches on DeviceIdDefinition.equals, so each id appears at most once when entries come
		// in through add and update.
		entries.removeIf( e -> e.getId().equals( id ) );
		entries.add( new DeviceMapEntry( id, deviceClass, deviceId, permissions ) );
	}

	public void add( final DeviceIdDefinition id, final G2sDeviceIdentifier device ) {
		// Without permissions, the entry gets an empty string.
		add( id, device.getDeviceClass(), device.getDeviceId(), "" );
	}

	public void add( final DeviceIdDefinition id, final G2sDeviceIdentifier device, final String permissions ) {
		add( id, device.getDeviceClass(), device.getDeviceId(), permissions );
	}

	/** Replaces the entries with copies of the other map's. */
	public synchronized void update( final DeviceMap other ) {
		// Clearing first makes this a replacement rather than a merge. The other map's entries are
		// read through its own synchronized getEntries snapshot.
		entries.clear();
		if ( other != null ) {
			for ( final DeviceMapEntry e : other.getEntries() ) {
				entries.add( new DeviceMapEntry( e.getId(), e.getDeviceClass(), e.getDeviceId(), e.getPermissions() ) );
			}
		}
	}

	public synchronized Collection<DeviceMapEntry> getEntries() {
		// A snapshot list, so changes to the map after this call do not show in it.
		return new ArrayList<>( entries );
	}

	public synchronized int getSize() {
		return entries.size();
	}

	/** @return the entry with this id, or null. */
	public synchronized DeviceMapEntry getEntry( final DeviceIdReference reference ) {
		// Compares the reference's string value with the value of each entry's id.
		return reference == null ? null : getEntry( reference.getValue() );
	}

	synchronized DeviceMapEntry getEntry( final String id ) {
		for ( final DeviceMapEntry e : entries ) {
			// The first entry whose id value equals the string, case included, is returned.
			if ( e.getId().getValue().equals( id ) ) {
				return e;
			}
		}
		return null;
	}

	/** @return the deviceUnderTest entry; an IllegalStateException when the map has none. */
	public DeviceMapEntry getDeviceUnderTest() {
		final DeviceMapEntry entry = getDeviceUnderTestSilent();
		if ( entry == null ) {
			// The message includes the whole map, so it shows which ids were present.
			throw new IllegalStateException( "The device map has no " + DeviceIdDefinition.DEVICE_UNDER_TEST + ": " + this );
		}
		return entry;
	}

	/** @return the deviceUnderTest entry, or null. */
	public DeviceMapEntry getDeviceUnderTestSilent() {
		return getEntry( DeviceIdDefinition.DEVICE_UNDER_TEST.getValue() );
	}

	@Override
	public String toString() {
		return "DeviceMap( " + getEntries() + " )";
	}

	/** One device of the map. */
	public static final class DeviceMapEntry implements G2sDeviceIdentifier {
		private final DeviceIdDefinition id;
		private final DeviceClass deviceClass;
		private final DeviceId deviceId;
		private final String permissions;

		DeviceMapEntry( final DeviceIdDefinition id, final DeviceClass deviceClass, final DeviceId deviceId,
				final String permissions ) {
			this.id = id;
			this.deviceClass = deviceClass;
			// A null device id becomes DeviceId.ZERO, so isZero reports the entry as unmapped and
			// getDeviceId never returns null.
			this.deviceId = deviceId == null ? DeviceId.ZERO : deviceId;
			this.permissions = permissions == null ? "" : permissions;
		}

		public DeviceIdDefinition getId() {
			return id;
		}

		@Override
		public DeviceClass getDeviceClass() {
			return deviceClass;
		}

		@Override
		public DeviceId getDeviceId() {
			return deviceId;
		}

		public String getPermissions() {
			return permissions;
		}

		/** @return true when no device is mapped (device id zero). */
		public boolean isZero() {
			return deviceId.getValue() == 0;
		}

		@Override
		public String toString() {
			return G2sDeviceIdentifier.Utils.toDisplayable( deviceClass, deviceId );
		}
	}
}
