/*
 * Carries the SCEP service settings both as a platform service config and as a proxy server
 * config, so one object can drive both the service and its proxy. The platform constructors leave
 * the proxy fields at their Java defaults; only the field constructors fill them.
 */
package com.caldanix.cvt.engine.services.network.scep;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceConfig;
import com.caldanix.cvt.engine.services.network.NetworkServiceConfigSkeleton;
import com.caldanix.cvt.engine.services.network.proxy.common.ProxyServerConfig;
import com.caldanix.gsa.common.services.PlatformServiceDefinition;

import uber.prime.types.UberDuration;

public class ScepServiceConfig extends NetworkServiceConfigSkeleton implements ProxyServerConfig {
    /**
     * Left at 0 (and the other fields at null) when the object is built from a platform config.
     */
    private int backlog;
    private String bindAddress;
    private UberDuration monitorInterval;
    private int portNumber;
    private String scepServerUrl;

    public ScepServiceConfig(final CvtEgmPlatformServiceConfig config) {
        super(config);
    }

    public ScepServiceConfig(final PlatformServiceDefinition platformServiceDefinition) {
        super(platformServiceDefinition);
    }

    public ScepServiceConfig(final String bindAddress, final int portNumber, final String scepServerUrl, final int backlog) {
        // Example: new ScepServiceConfig(addr, 8080, url, 50) gets a monitor interval of 30
        // seconds.
        this(bindAddress, portNumber, scepServerUrl, backlog, UberDuration.C_30_SECONDS);
    }

    public ScepServiceConfig(final String bindAddress, final int portNumber, final String scepServerUrl,
                             final int backlog, final UberDuration monitorInterval) {
        // Registers this config against ScepService under the names SCEP and scep, whatever field
        // values follow.
        super(ScepService.class, "SCEP", "scep");

        this.bindAddress = bindAddress;
        this.portNumber = portNumber;
        this.scepServerUrl = scepServerUrl;
        this.backlog = backlog;
        this.monitorInterval = monitorInterval;
    }

    @Override
    public int getBacklog() {
        return this.backlog;
    }

    @Override
    public String getBindAddress() {
        return this.bindAddress;
    }

    public UberDuration getMonitorInterval() {
        return this.monitorInterval;
    }

    @Override
    public int getPortNumber() {
        return this.portNumber;
    }

    public String getScepServerUrl() {
        return this.scepServerUrl;
    }
}
