/*
 * Configuration for DutHostService, where the no-argument constructor binds it to DutHostService
 * with the strings "DUT Host" and "dut-host". The other constructors pass an existing config or
 * definition to the superclass.
 */
package com.caldanix.cvt.engine.services.egm.duthost;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class DutHostServiceConfig extends CvtEgmPlatformServiceConfig {
    public DutHostServiceConfig() {
    	super(DutHostService.class, "DUT Host", "dut-host");
    }
    
    public DutHostServiceConfig(CvtEgmPlatformServiceConfig config) {
    	super(config);
	}
    
    public DutHostServiceConfig(PlatformServiceDefinition platformServiceDefinition) {
        super(platformServiceDefinition);
    }
}
