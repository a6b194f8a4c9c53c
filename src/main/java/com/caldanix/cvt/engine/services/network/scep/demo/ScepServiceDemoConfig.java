/*
 * Supplies the configuration type for the demo SCEP service, and each constructor passes its input
 * unchanged to NetworkServiceConfigSkeleton.
 */
package com.caldanix.cvt.engine.services.network.scep.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class ScepServiceDemoConfig
extends NetworkServiceConfigSkeleton {

    /**
     * Binds the config to ScepServiceDemo with the display name "SCEP [Demo]" and the short name
     * "scep-demo".
     */
    public ScepServiceDemoConfig() {
        super(ScepServiceDemo.class, "SCEP [Demo]", "scep-demo");
    }

    public ScepServiceDemoConfig(final CvtEgmPlatformServiceConfig config) {
        super(config);
    }

    public ScepServiceDemoConfig(final PlatformServiceDefinition platformServiceDefinition) {
        super(platformServiceDefinition);
    }

    @Override
    public String toString() {
        return "ScepServiceDemoConfig()";
    }
}
