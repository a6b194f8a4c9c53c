/*
 * Configuration for the developer service, where the no-argument constructor binds it to
 * CvtDeveloperService with the strings "CVT Developer" and "cvt-dev". The other two constructors
 * hand an existing config or definition to the superclass.
 */
package com.caldanix.cvt.engine.services.egm.developer;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class CvtDeveloperServiceConfig extends CvtEgmPlatformServiceConfig {
    public CvtDeveloperServiceConfig() {
    	super(CvtDeveloperService.class, "CVT Developer", "cvt-dev");
    }
    
    public CvtDeveloperServiceConfig(CvtEgmPlatformServiceConfig config) {
    	super(config);
	}
    
    public CvtDeveloperServiceConfig(PlatformServiceDefinition platformServiceDefinition) {
        super(platformServiceDefinition);
    }
}
