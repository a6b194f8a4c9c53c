/*
 * Resolves owner and configurator hosts only from the device's exact template entry, with no
 * broader fallback and no configurable-host substitute.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.CommConfigHost;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;

class StrictHostFinder extends HostFinderSkeleton {
	StrictHostFinder(final CvtHostMap hostMap) {
		super(hostMap);
	}

	@Override
	protected CommConfigHost findConfiguratorHost(final G2sDeviceIdentifier device) {
		CommConfigTemplate.CommConfigTemplateDevice templateDevice = getTemplate().getDevice(device);

		if (templateDevice == null) {
			return null;
		}

		HostId configuratorId = mapHostId(templateDevice.getConfigurator());
		return getHost(configuratorId);
	}

	@Override
	protected CommConfigHost findOwnerHost(final G2sDeviceIdentifier device) {
		CommConfigTemplate.CommConfigTemplateDevice templateDevice = getTemplate().getDevice(device);

		if (templateDevice == null) {
			return null;
		}

		// Unlike the best-fit finder, a host-owned device still needs its own template entry
		// before its device ID is used as the owner ID, and a host that getHost rejects gives
		// null.
		HostId ownerId = device.getDeviceClass().isHostOwned() ? mapHostId(device.getDeviceId()) : mapHostId(templateDevice.getOwnerId());
		return getHost(ownerId);
	}
}
