/*
 * Implements the SCEP service without a real server, answering every API call with fixed results.
 * ScepServiceDemoApiImpl is the object returned by getApi, and it forwards each call to the
 * package-private methods of ScepServiceDemo. ScepMonitorThread is created by the skeleton through
 * createMonitorThread and reports success on each monitoring pass. The only call with an effect is
 * setConfiguration, which starts the service and does not use the settings passed to it.
 */
package com.caldanix.cvt.engine.services.network.scep.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.network.NetworkServiceMonitorThread;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceApi;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceSkeleton;
import com.caldanix.cvt.engine.services.network.scep.ScepServiceStatus;

import uber.prime.utils.ClassUtil;

public final class ScepServiceDemo
extends ScepServiceSkeleton<ScepServiceDemoConfig,ScepServiceDemo.ScepMonitorThread> {

    /**
     * A single API instance is created in the constructor, so every getApi call returns the same
     * object.
     */
    private final ScepServiceDemoApiImpl api;
    private final String serverLocation;

    @ClassUtil.NewInstanceConstructor
    public ScepServiceDemo(final ScepServiceDemoConfig config) {
        super(config);
        // Set once here and never changed, since setConfiguration does not update it.
        this.serverLocation = "";
        this.api = new ScepServiceDemoApiImpl();
    }

    @Override
    public ScepServiceApi getApi() {
        return this.api;
    }

    @Override
    protected ScepMonitorThread createMonitorThread() {
        return new ScepMonitorThread(this);
    }

    /**
     * Builds the certificate from the IP address alone, without requesting anything from a server.
     */
    ScepServiceApi.Certificate getCertificate(final String ipAddress) {
        return new ScepServiceApi.Certificate(ipAddress);
    }

    String getServerLocation() {
        return this.serverLocation;
    }

    boolean isServerAvailable() {
        return true;
    }

    /**
     * Ignores all four arguments; calling it only triggers start() from the skeleton.
     */
    void setConfiguration(final String bindAddress, final int bindPort, final String serverLocation, final int backLog) {
        start();
    }

    class ScepMonitorThread
    extends NetworkServiceMonitorThread<ScepServiceDemoConfig,ScepServiceApi,ScepServiceStatus,ScepServiceApi.ScepServiceListener> {

        ScepMonitorThread(final ScepServiceDemo service) {
            super(ScepMonitorThread.class, service, "scep-monitor-thread", "scep-monitor");
        }

        /**
         * Calls reportSuccess without any check, so each pass counts as a success.
         */
        @Override
        protected void monitor() {
            ScepServiceDemo.this.reportSuccess();
        }
    }

    /**
     * Delegates each ScepServiceApi method to the enclosing service's method of the same name, so
     * any change in behaviour belongs there.
     */
    private class ScepServiceDemoApiImpl
    extends CvtEgmPlatformServiceApiSkeleton
    implements ScepServiceApi {

        ScepServiceDemoApiImpl() {
        }

        @Override
        public void addListener(final ScepServiceApi.ScepServiceListener listener) {
            ScepServiceDemo.this.addListener(listener);
        }

        @Override
        public ScepServiceApi.Certificate getCertificate(final String ipAddress) {
            return ScepServiceDemo.this.getCertificate(ipAddress);
        }

        @Override
        public String getServerLocation() {
            return ScepServiceDemo.this.getServerLocation();
        }

        @Override
        public boolean isServerAvailable() {
            return ScepServiceDemo.this.isServerAvailable();
        }

        @Override
        public void setConfiguration(final String bindAddress, final int bindPort, final String serverLocation, final int backLog) {
            ScepServiceDemo.this.setConfiguration(bindAddress, bindPort, serverLocation, backLog);
        }

        @Override
        public String toString() {
            return "ScepServiceDemoApiImpl()";
        }
    }
}
