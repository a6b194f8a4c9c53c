/*
 * Runs the SCEP network service. On setConfiguration it stores the requested settings, restarts
 * the SCEP proxy server with them and starts the monitor thread. The monitor thread periodically
 * loads two PKCS12 keystores from the classpath, builds a SCEP config from them and runs a CA
 * certificate chain request, reporting success or failure to the service status. Callers reach the
 * service through an inner API object that forwards every call to the outer instance, which
 * reports back the stored server location and whether a working config is present.
 */
package com.caldanix.cvt.engine.services.network.scep;

import com.caldanix.common.security.scep.commands.CommandResult;
import com.caldanix.common.security.scep.commands.GetCACertChain;
import com.caldanix.common.security.scep.config.ScepConfig;
import com.caldanix.common.security.scep.utils.KeyStoreUtil;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.scep.proxy.ScepProxyServer;

import java.io.File;
import java.security.KeyStore;

import uber.prime.types.UberDuration;
import uber.prime.utils.ClassPathUtil;
import uber.prime.utils.ClassUtil;
import uber.prime.utils.FileUtil;
import uber.prime.utils.SystemUtil;

/**
 * Ties the SCEP skeleton to its own config and monitor-thread types; the API object is created
 * once and handed out by getApi.
 */
public final class ScepService extends ScepServiceSkeleton<ScepServiceConfig, ScepService.ScepMonitorThread> {
    private final ScepServiceApiImpl api;
    /**
     * Non-null only between setConfiguration and shutdown.
     */
    private ScepProxyServer proxyServer;

    /**
     * volatile because API callers may read it on other threads while setConfiguration writes it;
     * empty until the first configuration.
     */
    private volatile String serverLocation = "";
    /**
     * Null until setConfiguration runs; whether it is set is all that isServerAvailable checks.
     */
    private ScepServiceConfig workingConfig;

    @ClassUtil.NewInstanceConstructor
    public ScepService(final ScepServiceConfig config) {
        super(config);

        this.api = new ScepServiceApiImpl();
    }

    @Override
    public ScepServiceApi getApi() {
        return this.api;
    }

    @Override
    public void shutdown() {
        // The proxy runs only once setConfiguration has started it.
        if (this.proxyServer != null) {
            this.proxyServer.shutdown();
            this.proxyServer = null;
        }

        // Runs after the proxy is stopped, so the base service shutdown comes last.
        super.shutdown();
    }

    @Override
    protected ScepMonitorThread createMonitorThread() {
        // Takes the interval from the constructor config, not from the working config that
        // setConfiguration creates later.
        return new ScepMonitorThread(this, getConfig().getMonitorInterval());
    }

    String getServerLocation() {
        return this.serverLocation;
    }

    /**
     * Returns true once any configuration has been set, without contacting the server.
     */
    boolean isServerAvailable() {
        if (this.workingConfig == null) {
            return false;
        } else {
            return true;
        }
    }

    void setConfiguration(final String bindAddress, final int bindPort, final String scepServerUrl, final int backLog) {
        // Both fields are written before the old proxy is stopped, so getServerLocation already
        // reports the new URL during the restart.
        this.serverLocation = scepServerUrl;
        this.workingConfig = new ScepServiceConfig(bindAddress, bindPort, scepServerUrl, backLog);

        if (this.proxyServer != null) {
            infof("Shutdown current SCEP server.");
            // This is the full service shutdown, so super.shutdown also runs here, before start is
            // called below.
            shutdown();
        }

        infof("Start SCEP Proxy Server");
        infof("* Bind Address   : %s", this.workingConfig.getBindAddress());
        infof("* Bind Port      : %d", this.workingConfig.getPortNumber());
        infof("* Server Location: %s", this.workingConfig.getScepServerUrl());
        infof("* Back Log       : %d", this.workingConfig.getBacklog());

        // The proxy binds with the working config, whose monitor interval defaults to 30 seconds
        // through the four-argument constructor.
        this.proxyServer = new ScepProxyServer(this.workingConfig);
        this.proxyServer.start();

        // The last step is to start up the monitor thread.
        start();
    }

    /**
     * Inner class so it can report results straight onto the enclosing service's status.
     */
    class ScepMonitorThread extends NetworkServiceMonitorThread<ScepServiceConfig, ScepServiceApi, ScepServiceStatus,
            ScepServiceApi.ScepServiceListener> {

        ScepMonitorThread(final ScepService service, final UberDuration monitorInterval) {
            super(ScepMonitorThread.class, service, "scep-monitor-thread", "scep-monitor", monitorInterval);
        }

        @Override
        protected void monitor() {
            // When this check returns true, the status is reported unknown and no validation runs
            // this cycle.
            if (SystemUtil.isAlwaysTrue("network services have been removed")) {
                ScepService.this.reportUnknown("SCEP is in an unknown state.");
                return;
            }

            try {
                doValidation();

            } catch (final KeyStoreUtil.KeyStoreUtilException | GetCACertChain.GetCACertChainException e) {
                errorf(e, "Validation has failed.");
            }
        }

        private void doValidation() throws KeyStoreUtil.KeyStoreUtilException, GetCACertChain.GetCACertChainException {
            // A missing client keystore reports failure and ends this cycle before anything is
            // loaded; the trusted keystore below is checked the same way.
            final File jksFile = ClassPathUtil.findFileOnClassPath("cvt.p12");
            if (jksFile == null) {
                ScepService.this.reportFailure("Unable to locate keystore file cvt.p12 on the classpath.");
                return;
            }

            String fileName = jksFile.getAbsolutePath();
            infof("* Client JKS fileName : %s", fileName);

            // The same password opens both keystores and is also handed to the SCEP config for
            // each of them.
            final String password = "password";
            final KeyStore keyStore = KeyStoreUtil.loadKeyStore(fileName, password, "PKCS12");

            final File trustedFile = ClassPathUtil.findFileOnClassPath("cvt-trusted.p12");
            if (trustedFile == null) {
                ScepService.this.reportFailure("Unable to locate keystore file cvt-trusted.p12 on the classpath.");
                return;
            }

            fileName = trustedFile.getAbsolutePath();
            infof("* Trusted JKS fileName: %s", fileName);

            final KeyStore trustedKeyStore = KeyStoreUtil.loadKeyStore(fileName, password, "PKCS12");

            // The config file path sits in the real temp directory; each cycle builds a new
            // ScepConfig on it.
            final String configFileName = FileUtil.getRealTempDir() + "/scep-config.xml";
            final ScepConfig scepConfig = new ScepConfig(configFileName);

            scepConfig.setKeyStore(keyStore);
            scepConfig.setKeyStorePassword(password);
            scepConfig.setTrustKeyStore(trustedKeyStore);
            scepConfig.setTrustKeyStorePassword(password);

            // The monitor thread is passed as the command's context; the result's success flag
            // alone decides between success and failure.
            final CommandResult result = new GetCACertChain(this, scepConfig).execute();
            if (result.isSuccess()) {
                ScepService.this.reportSuccess();
            } else {
                ScepService.this.reportFailure("We had a problem executing the SCEP validation algorithm.");
            }
        }
    }

    /**
     * Every method forwards to the enclosing service, so API callers see the same state as the
     * service itself.
     */
    private class ScepServiceApiImpl extends CvtEgmPlatformServiceApiSkeleton implements ScepServiceApi {
        ScepServiceApiImpl() {
        }

        @Override
        public void addListener(final ScepServiceListener listener) {
            ScepService.this.addListener(listener);
        }

        @Override
        public Certificate getCertificate(final String ipAddress) {
            // A new Certificate wrapping only the address is returned on each call; nothing is
            // looked up.
            return new Certificate(ipAddress);
        }

        @Override
        public String getServerLocation() {
            return ScepService.this.getServerLocation();
        }

        @Override
        public boolean isServerAvailable() {
            return ScepService.this.isServerAvailable();
        }

        @Override
        public void setConfiguration(final String bindAddress, final int bindPort, final String serverLocation, final int backLog) {
            ScepService.this.setConfiguration(bindAddress, bindPort, serverLocation, backLog);
        }

        @Override
        public String toString() {
            return "ScepServiceApiImpl()";
        }
    }
}
