/*
 * Pushes network-service settings into the platform's service APIs at startup. execute calls the
 * NTP, DNS and DHCP starters in that order and then, behind another guard, the OCSP and SCEP
 * starters. Each starter wraps its body in a SystemUtil.isAlwaysFalse check, so an API is looked
 * up and configured only when that call returns true. Settings come from the per-service sections
 * of the CvtNetworkServicesConfig; DNS also uses the current IP address from the CvtConfig setup
 * screen info.
 */
package com.caldanix.cvt.engine.services.cvt.engine;

import com.caldanix.cvt.engine.services.egm.cvt.engine.CvtConfig;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtNetworkServicesConfig;
import com.caldanix.cvt.engine.services.network.dhcp.DhcpServiceApi;
import com.caldanix.cvt.engine.services.network.dns.DnsServiceApi;
import com.caldanix.cvt.engine.services.network.ntp.NtpServiceApi;
import com.caldanix.cvt.engine.services.network.ocsp.OcspServiceApi;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.SystemUtil;
import uber.prime.utils.ValidateUtils;

public class NetworkServicesStarter extends LoggerProvider {

    private final CvtConfig config;
    private final CvtNetworkServicesConfig securityManagerConfig;

    /**
     * Both arguments pass through ValidateUtils.notNull before being stored, and the starter
     * methods then dereference them with no further checks.
     */
    public NetworkServicesStarter(final CvtConfig config,
            final CvtNetworkServicesConfig securityManagerConfig) {

        super(NetworkServicesStarter.class, "network-services-starter");

        this.config = ValidateUtils.notNull(config);
        this.securityManagerConfig = ValidateUtils.notNull(securityManagerConfig);
    }

    /**
     * Only the order of calls is fixed here. Each starter decides through its own guard whether it
     * does anything.
     */
    public void execute() {

        startNtpServer();
        startDnsServer();
        startDhcpServer();

        // OCSP and SCEP need both this guard and the guard inside their own method to return true
        // before anything is configured.
        if (SystemUtil.isAlwaysFalse("network services have been removed")) {
            startOcspProxyServer();
            startScepProxyServer();
        }
    }

    private void startDhcpServer() {

        if (SystemUtil.isAlwaysFalse("network services have been removed")) {

            final DhcpServiceApi api = PlatformServicesManagerFactoryImpl
                    .newInstance().getInstance()
                    .getServiceApi(DhcpServiceApi.class).get();

            // Unlike the other services, DHCP gets a fixed literal location rather than a value
            // read from securityManagerConfig.
            api.setServerLocation("www.vendor.example");
        }
    }

    private void startDnsServer() {

        if (SystemUtil.isAlwaysFalse("network services have been removed")) {

            final DnsServiceApi api = PlatformServicesManagerFactoryImpl
                    .newInstance().getInstance()
                    .getServiceApi(DnsServiceApi.class).get();

            final CvtNetworkServicesConfig.DnsServerConfig dnsServerConfig = securityManagerConfig
                    .getDnsServerConfig();

            // DNS takes two arguments: the address found by walking config through the setup
            // screen info to the first screen's current IP, and the configured server location.
            // Each step in that chain is dereferenced without a null check.
            api.setServerLocation(config.getSetupScreenInfo().getScreenInfo1()
                    .getCurrentIpAddress(), dnsServerConfig.getServerLocation());
        }
    }

    private void startNtpServer() {

        if (SystemUtil.isAlwaysFalse("network services have been removed")) {

            final NtpServiceApi api = PlatformServicesManagerFactoryImpl
                    .newInstance().getInstance()
                    .getServiceApi(NtpServiceApi.class).get();

            final CvtNetworkServicesConfig.NtpServerConfig ntpServerConfig = securityManagerConfig
                    .getNtpServerConfig();

            // NTP needs only the configured server location.
            api.setServerLocation(ntpServerConfig.getServerLocation());
        }
    }

    private void startOcspProxyServer() {

        if (SystemUtil.isAlwaysFalse("network services have been removed.")) {
            final OcspServiceApi api = PlatformServicesManagerFactoryImpl
                    .newInstance().getInstance()
                    .getServiceApi(OcspServiceApi.class).get();

            final CvtNetworkServicesConfig.OcspServerConfig ocspServerConfig = securityManagerConfig
                    .getOcspServerConfig();

            // OCSP receives four settings from its configuration section: bind address, bind port,
            // server location and backlog. The SCEP starter below passes the same four from its
            // own section.
            api.setConfiguration(ocspServerConfig.getBindAddress(),
                    ocspServerConfig.getBindPort(),
                    ocspServerConfig.getServerLocation(),
                    ocspServerConfig.getBackLog());
        }
    }

    private void startScepProxyServer() {

        if (SystemUtil.isAlwaysFalse("network services have been removed")) {

            final ScepServiceApi api = PlatformServicesManagerFactoryImpl
                    .newInstance().getInstance()
                    .getServiceApi(ScepServiceApi.class).get();

            final CvtNetworkServicesConfig.ScepServerConfig scepServerConfig = securityManagerConfig
                    .getScepServerConfig();

            api.setConfiguration(scepServerConfig.getBindAddress(),
                    scepServerConfig.getBindPort(),
                    scepServerConfig.getServerLocation(),
                    scepServerConfig.getBackLog());
        }
    }
}
