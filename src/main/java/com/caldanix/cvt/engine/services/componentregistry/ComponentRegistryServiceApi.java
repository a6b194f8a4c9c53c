/*
 * Contract for the component registry: store, fetch, list by EGM and device class, and delete
 * filing-cabinet objects keyed by a ComponentRegistryId. The fetch methods return the stored
 * object typed as the caller's T.
 */
package com.caldanix.cvt.engine.services.componentregistry;

import com.caldanix.cvt.engine.services.componentregistry.types.ComponentRegistryId;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApi;
import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceApi.FilingCabinetObject;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.EgmId;

import java.util.Collection;

import uber.prime.utils.UberOptional;

public interface ComponentRegistryServiceApi extends CvtEgmPlatformServiceApi {
	void deleteComponent(final ComponentRegistryId id);

	<T extends FilingCabinetObject> UberOptional<T> retrieveComponent(final ComponentRegistryId id);

	<T extends FilingCabinetObject> Collection<T> retrieveComponents(	final EgmId egmId,
																		final DeviceClass deviceClass);

	void storeComponent(final ComponentRegistryId id, final FilingCabinetObject value);
}
