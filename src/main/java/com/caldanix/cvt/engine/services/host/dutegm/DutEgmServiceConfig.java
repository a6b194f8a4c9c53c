/*
 * Configuration for DutEgmService that can be built from defaults, copied from another EGM
 * platform config, or read from a platform service definition; the superclass handles each case.
 */
package com.caldanix.cvt.engine.services.host.dutegm;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

/**
 * Provides configuration for a DutEgmService. 
 */
public final class DutEgmServiceConfig 
    extends CvtEgmPlatformServiceConfig {

    public DutEgmServiceConfig() {
        // Binds the config to DutEgmService and supplies its display name and short name.
        super(DutEgmService.class, "DUT EGM", "dut-egm");
    }
    

    public DutEgmServiceConfig(final CvtEgmPlatformServiceConfig config) {
        super(config);
    }


    public DutEgmServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
        super(platformServiceDefinition);
    }
    
    
}
