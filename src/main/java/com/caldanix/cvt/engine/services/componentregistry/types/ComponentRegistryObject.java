/*
 * A filing cabinet entry that pairs a registry id with the component object stored under it.
 */
package com.caldanix.cvt.engine.services.componentregistry.types;

import com.caldanix.gsa.common.services.filingcabinet.FilingCabinetServiceApi.FilingCabinetObject;

public interface ComponentRegistryObject extends FilingCabinetObject {
	ComponentRegistryId getId();

	FilingCabinetObject getObject();
}
