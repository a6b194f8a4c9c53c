package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.CommConfigHost;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

/**
 * Resolves a host by widening the template lookup: the device's own entry, then its class-wide
 * entry, then the ALL entry, and finally any remote-modifiable host.
 */
class BestFitHostFinder extends HostFinderSkeleton {
	BestFitHostFinder(final CvtHostMap hostMap) {
		super(hostMap);
	}

	@Override
	protected CommConfigHost findConfiguratorHost(final G2sDeviceIdentifier device) {
		CommConfigTemplate.CommConfigTemplateDevice templateDevice = getTemplate().getDevice(device);
		HostId configuratorId = mapHostId(templateDevice.getConfigurator());

		CommConfigHost configurator = getHost(configuratorId);
		if (configurator != null) {
			return configurator;
		}

		// Class-wide entry: the same device class without a device ID.
		templateDevice = getTemplate().getDevice(new DeviceIdentifierImpl(device.getDeviceClass()));
		configurator = getHost(mapHostId(templateDevice.getConfigurator()));
		if (configurator != null) {
			return configurator;
		}

		// Last template fallback: the entry for every device class.
		templateDevice = getTemplate().getDevice(new DeviceIdentifierImpl(DeviceClass.ALL));
		configurator = getHost(mapHostId(templateDevice.getConfigurator()));
		if (configurator != null) {
			return configurator;
		}

		// May still return null if no host in the table is remote-modifiable.
		return findConfigurableHost();
	}

	@Override
	protected CommConfigHost findOwnerHost(final G2sDeviceIdentifier device) {
		CommConfigTemplate.CommConfigTemplateDevice templateDevice = getTemplate().getDevice(device);
		HostId ownerId = device.getDeviceClass().isHostOwned() ? mapHostId(device.getDeviceId()) : mapHostId(templateDevice
				.getOwnerId());
		// Host-owned devices get no fallback; null is returned if that host is absent or not
		// remote-modifiable.
		if (device.getDeviceClass().isHostOwned()) {
			// for host-owned devices, the host returned is the one whose host ID equals the device's device ID
			return getHost(ownerId);
		}

		CommConfigHost owner = getHost(ownerId);
		if (owner != null) {
			return owner;
		}

		templateDevice = getTemplate().getDevice(new DeviceIdentifierImpl(device.getDeviceClass()));
		owner = getHost(mapHostId(templateDevice.getOwnerId()));
		if (owner != null) {
			return owner;
		}

		templateDevice = getTemplate().getDevice(new DeviceIdentifierImpl(DeviceClass.ALL));
		owner = getHost(mapHostId(templateDevice.getOwnerId()));
		if (owner != null) {
			return owner;
		}

		return findConfigurableHost();
	}
}
