/*
 * Platform service that supplies simulated EGMs for the smart-host role and is declared as
 * depending on the TCD service. Its API object forwards every SmartHostServiceApi call to package
 * methods here, which in turn call the DemoEgmService that init creates with this service as
 * source and the configured host id. The service also acts as the SmartHostDemoServiceSource that
 * the demo code uses for the schema version and for reporting connected and comms-disabled EGMs.
 * init must run before any API call that reaches demoEgmEgmService.
 */
package com.caldanix.cvt.engine.services.egm.smarthost.demo;

import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.cvt.listener.types.CvtScreenInfo00;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostDemoServiceSource;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostServiceApi;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostServiceListener;
import com.caldanix.cvt.engine.services.egm.smarthost.SmartHostServiceSkeleton;
import com.caldanix.cvt.engine.services.tcd.TcdServiceConfig;
import com.caldanix.cvt.engine.types.CvtEgm;
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.HostId;

import uber.prime.utils.ClassUtil;

@PlatformServiceDependency(dependentServices = TcdServiceConfig.class)
public final class SmartHostDemoService extends SmartHostServiceSkeleton<SmartHostDemoServiceConfig>
        implements SmartHostDemoServiceSource {
    /**
     * Inner class so each method can reach the enclosing service; listener calls go to the
     * skeleton, and EGM calls go to the demo service.
     */
    private class SmartHostDemoServiceApiImpl extends CvtEgmPlatformServiceApiSkeleton
            implements SmartHostServiceApi {
        SmartHostDemoServiceApiImpl() {
            // Nothing to do.
            return;
        }

        @Override
        public void addListener(final SmartHostServiceListener listener) {
            SmartHostDemoService.this.addListener(listener);
        }

        @Override
        public void forgetEgm(final HostId hostId, final EgmId egmId) {
            SmartHostDemoService.this.forgetEgm(hostId, egmId);
        }

        @Override
        public CvtEgm getEgm(final HostId hostId, final EgmId egmId) {
            return SmartHostDemoService.this.getEgm(hostId, egmId);
        }

        @Override
        public CvtEgm getSelectedEgm() {
            return SmartHostDemoService.this.getSelectedEgm();
        }

        @Override
        public void notifySelectedEgm(final CvtScreenInfo00.EgmEntry egmEntry) {
            SmartHostDemoService.this.notifySelectedEgm(egmEntry);
        }

        @Override
        public void removeListener(final SmartHostServiceListener listener) {
            SmartHostDemoService.this.removeListener(listener);
        }

        @Override
        public void startSmartHost() {
            SmartHostDemoService.this.startSmartHost();
        }

        @Override
        public String toString() {
            return "SmartHostDemoServiceApiImpl()";
        }
    }

    private final SmartHostDemoServiceApiImpl api;

    /**
     * Set in init and null until then.
     */
    private DemoEgmService demoEgmEgmService;

    @ClassUtil.NewInstanceConstructor
    public SmartHostDemoService(final SmartHostDemoServiceConfig config) {
        super(config);

        api = new SmartHostDemoServiceApiImpl();
    }

    @Override
    public SmartHostServiceApi getApi() {
        return api;
    }

    @Override
    public G2SSchemaVersion getSchemaVersion() {
        // Read from the config and passed to each DemoCvtEgmImpl as it is loaded.
        return getConfig().getSchemaVersion();
    }

    @Override
    public void init() {
        // super.init runs first; creating DemoEgmService then loads the EGM files and starts their
        // threads.
        super.init();

        demoEgmEgmService = new DemoEgmService(this, getConfig().getHostId());
    }

    /**
     * Passes the call to the skeleton's implementation and exposes it through
     * SmartHostDemoServiceSource for the demo launchers.
     */
    @Override
    public void reportCommsDisabled(final CvtEgm egm) {
        super.reportCommsDisabled(egm);
    }

    @Override
    public void reportConnectedEgm(final CvtEgm newEgm) {
        super.reportConnectedEgm(newEgm);
    }

    @Override
    public String toString() {
        return "SmartHostDemoService()";
    }

    void forgetEgm(final HostId hostId, final EgmId egmId) {
        demoEgmEgmService.forgetEgm(hostId, egmId);
    }

    CvtEgm getEgm(final HostId hostId, final EgmId egmId) {
        return demoEgmEgmService.getEgm(hostId, egmId);
    }

    // SmartHostServiceApi Methods...

    CvtEgm getSelectedEgm() {
        return demoEgmEgmService.getSelectedEgm();
    }

    void notifySelectedEgm(final CvtScreenInfo00.EgmEntry egmEntry) {
        demoEgmEgmService.notifySelectedEgm(egmEntry);
    }

    /**
     * No separate start step is needed, because the launchers start when init builds the demo
     * service.
     */
    void startSmartHost() {
        // Nothing to do.
        return;
    }
}
