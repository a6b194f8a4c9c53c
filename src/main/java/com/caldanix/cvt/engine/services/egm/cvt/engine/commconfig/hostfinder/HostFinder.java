package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder;

import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.CommConfigHost;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.HostTable;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

import java.util.List;

/**
 * This interface defines the behavior of a class that finds CommConfigHosts that, in turn, represent G2S Host objects.
 */
public interface HostFinder {
	/**
	 * This method finds guest {@link CommConfigHost Hosts} of a given {@link G2sDeviceIdentifier device}.
	 * 
	 * @param device
	 *            The {@link G2sDeviceIdentifier} whose guest hosts to find.
	 * @return The list of guest {@link CommConfigHost Hosts} that were found; empty if none.
	 */
	public List<CommConfigHost> findGuestHosts(final G2sDeviceIdentifier device);

	/**
	 * This method finds the {@link CommConfigHost} that represents the host of a given type (owner or configurator).
	 * 
	 * @param hostType
	 *            The {@link HostType} for which to find the host.
	 * @param device
	 *            The {@link G2sDeviceIdentifier} of the device for which to find the host.
	 * @return The {@link CommConfigHost} meeting the specified criteria or {@code null} if none was found.
	 * 
	 * @see com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder.HostFinder.HostType
	 * @see com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.CommConfigHost
	 */
	public CommConfigHost findHost(final HostType hostType, final G2sDeviceIdentifier device);

	/**
	 * Initializes the host finding mechanism for a new comm config session.
	 * 
	 * @param newHostTable
	 *            The new {@link HostTable} of the EGM.
	 * @param newTemplate
	 *            The new {@link CommConfigTemplate} sent by the host.
	 */
	public void initialize(final HostTable newHostTable, final CommConfigTemplate newTemplate);

	/**
	 * The type of host. Currently, this is either owner or configurator.
	 */
	public static enum HostType {
		/** The host represents the configurator of a device. */
		CONFIGURATOR,
		/** The host represents the owner of a device. */
		OWNER,
	}

	/**
	 * This enum lists the available host finding strategies.
	 */
	public static enum Strategy {
		/**
		 * Return the most suitable available replacement for the specified host, if the latter isn't available.
		 * Individual {@link HostFinder} classes will implement their own logic for determining what comprises the next
		 * most suitable host &mdash; if any.
		 */
		BEST_FIT,
		/**
		 * Only return a host that was specifically allocated for the requested role. Do not return any substitutes,
		 * even if they&mdash;in principle&mdash;can fully represent the functionality of the real host.
		 */
		STRICT,
	}
}
