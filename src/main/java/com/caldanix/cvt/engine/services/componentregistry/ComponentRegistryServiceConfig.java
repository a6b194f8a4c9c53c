/*
 * Registers ComponentRegistryService with the base configuration under the names "Component
 * Registry" and "component-registry".
 */
package com.caldanix.cvt.engine.services.componentregistry;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;

public class ComponentRegistryServiceConfig extends CvtEgmPlatformServiceConfig {
	public ComponentRegistryServiceConfig() {
		super( ComponentRegistryService.class, "Component Registry", "component-registry" );
	}
}
