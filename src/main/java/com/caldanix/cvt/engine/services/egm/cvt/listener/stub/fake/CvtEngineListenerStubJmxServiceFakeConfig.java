/*
 * Adds a JMX host name and port to the base listener-stub configuration, for the fake service to
 * build its proxy. Only the host-and-port constructor assigns them; the other two constructors
 * leave them at null and 0.
 */
package com.caldanix.cvt.engine.services.egm.cvt.listener.stub.fake;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.stub.CvtEngineListenerStubServiceConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

public final class CvtEngineListenerStubJmxServiceFakeConfig extends CvtEngineListenerStubServiceConfig {

    private String jmXHostName;
    private int jmxPort;

    public CvtEngineListenerStubJmxServiceFakeConfig(final CvtEgmPlatformServiceConfig config) {
        super(config);
    }

    public CvtEngineListenerStubJmxServiceFakeConfig(final PlatformServiceDefinition platformServiceDefinition) {
        super(platformServiceDefinition);
    }

    public CvtEngineListenerStubJmxServiceFakeConfig(final String jmXHostName, final int jmxPort) {
        // Names the fake service class, together with a display name and a key, for the base
        // configuration.
        super(CvtEngineListenerStubJmxServiceFake.class,
                "CVT Engine Listener Stub JMX [Fake]",
                "cvt-engine-listener-stub-jmx-fake");
        this.jmXHostName = jmXHostName;
        this.jmxPort = jmxPort;
    }

    public String getJmXHostName() {
        return jmXHostName;
    }

    public int getJmxPort() {
        return jmxPort;
    }
}
