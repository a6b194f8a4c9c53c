/*
 * Resolves a device's owner or configurator host by falling back from the most specific template
 * entry to broader ones, and finally to any remotely configurable host. Each find method tries the
 * exact device first, then its device class alone, then the ALL class, and only then asks the base
 * class for a configurable host. It relies on initialize having already supplied the template and
 * host table.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.hostfinder;

import com.caldanix.cvt.core.types.CvtHostMap;
import com.caldanix.cvt.engine.services.egm.cvt.engine.commconfig.CommConfigHost;
import com.caldanix.cvt.engine.types.CommConfigTemplate;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

class BestFitHostFinder extends HostFinderSkeleton {
	BestFitHostFinder(final CvtHostMap hostMap) {
		super(hostMap);
	}

	@Override
	protected CommConfigHost findConfiguratorHost(final G2sDeviceIdentifier device) {
		CommConfigTemplate.CommConfigTemplateDevice templateDevice = getTemplate().getDevice(device);

		// A null here covers both a missing template entry and a named host that getHost rejects,
		// so either case moves the search one level broader.
		CommConfigHost configurator = hostOf(templateDevice, false);
		if (configurator != null) {
			return configurator;
		}

		templateDevice = getTemplate().getDevice(new DeviceIdentifierImpl(device.getDeviceClass()));
		configurator = hostOf(templateDevice, false);
		if (configurator != null) {
			return configurator;
		}

		templateDevice = getTemplate().getDevice(new DeviceIdentifierImpl(DeviceClass.ALL));
		configurator = hostOf(templateDevice, false);
		if (configurator != null) {
			return configurator;
		}

		return findConfigurableHost();
	}

	@Override
	protected CommConfigHost findOwnerHost(final G2sDeviceIdentifier device) {
		CommConfigTemplate.CommConfigTemplateDevice templateDevice = getTemplate().getDevice(device);
		// Host-owned devices skip every fallback: if no usable host matches the device ID, null is
		// returned rather than a configurable host.
		if (device.getDeviceClass().isHostOwned()) {
			// for host-owned devices, the host returned is the one whose host ID equals the device's device ID
			return getHost(mapHostId(device.getDeviceId()));
		}

		CommConfigHost owner = hostOf(templateDevice, true);
		if (owner != null) {
			return owner;
		}

		templateDevice = getTemplate().getDevice(new DeviceIdentifierImpl(device.getDeviceClass()));
		owner = hostOf(templateDevice, true);
		if (owner != null) {
			return owner;
		}

		templateDevice = getTemplate().getDevice(new DeviceIdentifierImpl(DeviceClass.ALL));
		owner = hostOf(templateDevice, true);
		if (owner != null) {
			return owner;
		}

		return findConfigurableHost();
	}

	/** The owner or configurator host the template entry names; null when there is no entry. */
	private CommConfigHost hostOf(final CommConfigTemplate.CommConfigTemplateDevice templateDevice, final boolean owner) {
		return templateDevice == null ? null : getHost(mapHostId(owner ? templateDevice.getOwnerId() : templateDevice.getConfigurator()));
	}
}
