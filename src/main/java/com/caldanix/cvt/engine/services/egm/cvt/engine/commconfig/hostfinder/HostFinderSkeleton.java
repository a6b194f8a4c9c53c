/*
 * Holds the logic shared by the host finders. The host map is fixed at construction, while the
 * host table and template are replaced by initialize for each comm config session and read by
 * every lookup, so initialize must run before any find call. findHost dispatches to the subclass's
 * owner or configurator search. Template host IDs, numeric or symbolic, are turned into HostIds by
 * mapHostId and resolved to table entries by getHost, which accepts only remotely modifiable
 * hosts.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder;

import static uber.prime.utils.CollectionUtil.newArrayList;
import static uber.prime.utils.CollectionUtil.newSet;
import static uber.prime.utils.ValidateUtils.fail;
import static uber.prime.utils.ValidateUtils.notEmpty;
import static uber.prime.utils.ValidateUtils.notNull;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.CommConfigHost;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.HostTable;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import uber.prime.exceptions.UberRuntimeException;
import uber.prime.utils.MathUtil;

abstract class HostFinderSkeleton implements HostFinder {
	private final CvtHostMap	hostMap;
	private HostTable			hostTable;
	private CommConfigTemplate	template;

	protected HostFinderSkeleton(final CvtHostMap hostMap) {
		// The host map is checked as non-empty once, here; the table and template stay null until
		// initialize is called.
		this.hostMap = notEmpty(hostMap);
	}

	@Override
	public List<CommConfigHost> findGuestHosts(final G2sDeviceIdentifier device) {
		CommConfigTemplate.CommConfigTemplateDevice templateDevice = getTemplate().getDevice(device);
		if (templateDevice == null) {
			return newArrayList("guests");
		}

		// Collecting into a set drops duplicate guest IDs, and removing HostId.ZERO afterwards
		// keeps an "EGM" guest, which maps to zero, out of the result.
		Set<HostId> guestIds = newSet("guestIds", HostId.class);
		for (CommConfigTemplate.CommConfigTemplateGuestHost guestHost : templateDevice.getGuestHosts()) {
			guestIds.add(mapHostId(guestHost.getHostId()));
		}
		guestIds.remove(HostId.ZERO);

		List<CommConfigHost> guests = newArrayList("guests");
		for (HostId guestId : guestIds) {
			CommConfigHost guestHost = getHost(guestId);

			// A guest naming a host that getHost rejects is left out silently rather than added as
			// null.
			if (guestHost != null) {
				guests.add(guestHost);
			}
		}
		return guests;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder#findHost(com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder.HostType,
	 *      com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier)
	 */
	@Override
	public CommConfigHost findHost(final HostType hostType, final G2sDeviceIdentifier device) {
		switch (hostType) {
			case OWNER:
				return findOwnerHost(device);
			case CONFIGURATOR:
				return findConfiguratorHost(device);
			default:
				throw new UberRuntimeException("Unknown host type %s.", hostType);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder#initialize(com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.HostTable,
	 *      com.caldanix.cvt.engine.types.CommConfigTemplate)
	 */
	@Override
	public void initialize(final HostTable newHostTable, final CommConfigTemplate newTemplate) {
		notNull(newHostTable);
		notNull(newTemplate);

		hostTable = newHostTable;
		template = newTemplate;
	}

	/**
	 * Sorting then reversing walks the hosts from highest to lowest in CommConfigHost's natural
	 * order, so the first one that passes both checks is the highest-ordered usable host; the
	 * result is null if none pass.
	 */
	protected CommConfigHost findConfigurableHost() {
		List<CommConfigHost> hosts = newArrayList("hosts");
		hosts.addAll(hostTable.getHosts());
		Collections.sort(hosts);
		Collections.reverse(hosts);

		Iterator<CommConfigHost> iterator = hosts.iterator();
		while (iterator.hasNext()) {
			CommConfigHost host = iterator.next();

			// Skip zero IDs, except for host index 0 (the EGM).
			if (host.isZero() && host.getHostIndex() != 0) {
				continue;
			}

			if (!host.isCanModRemote()) {
				continue;
			}

			return host;
		}

		return null;
	}

	protected abstract CommConfigHost findConfiguratorHost(final G2sDeviceIdentifier device);

	protected abstract CommConfigHost findOwnerHost(final G2sDeviceIdentifier device);

	/**
	 * Scans the table in its own order and returns the first match, using the same two filters as
	 * findConfigurableHost. A host that exists but cannot be modified remotely therefore yields
	 * null, just like an absent one.
	 */
	protected CommConfigHost getHost(final HostId hostId) {
		Collection<CommConfigHost> hosts = hostTable.getHosts();

		for (CommConfigHost host : hosts) {
			if (!host.isCanModRemote()) {
				continue;
			}

			// Skip zero IDs, except for host index 0 (the EGM).
			if (host.isZero() && host.getHostIndex() != 0) {
				continue;
			}

			if (hostId.equals(host.getHostId())) {
				return host;
			}
		}

		return null;
	}

	protected CommConfigTemplate getTemplate() {
		return template;
	}

	protected HostId mapHostId(final DeviceId deviceId) {
		return HostId.getInstance(deviceId);
	}

	protected HostId mapHostId(final String hostId) {

		// Numeric strings are taken directly as host IDs; anything else must be one of the role
		// names, which the host map translates, with "EGM" always meaning HostId.ZERO.
		if (MathUtil.isValidLong(hostId)) {
			return HostId.getInstance(hostId);
		}

		switch (hostId) {
			case "CONFIGURATOR":
				return hostMap.getHostId(com.caldanix.cvt.core.types.tcd.HostType.CONFIGURATOR);
			case "EGM":
				return HostId.ZERO;
			case "GUEST":
				return hostMap.getHostId(com.caldanix.cvt.core.types.tcd.HostType.GUEST);
			case "NON-GUEST":
				return hostMap.getHostId(com.caldanix.cvt.core.types.tcd.HostType.NON_GUEST);
			case "OWNER":
				return hostMap.getHostId(com.caldanix.cvt.core.types.tcd.HostType.OWNER);
			default:
				// Neither a numeric host ID nor a known symbolic name.
				fail("Got an unknown Host ID value '%s'", hostId);
				return null;
		}
	}
}
