/*
 * Exposes Groovy script execution, binding lookup and listener registration to other platform
 * services through a CvtDeveloperServiceApi. getApi hands out a private inner object that forwards
 * each call to this service's package-private methods. Those methods pass the script work straight
 * to the test case universe runner API, which is looked up during init. Script execution and
 * getBinding therefore need init to have run first, while listener registration only touches the
 * local list.
 */
package com.caldanix.cvt.engine.services.egm.developer;

import com.caldanix.cvt.core.types.CaldaNixBinding;
import com.caldanix.cvt.core.types.tcd.GroovyScript;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformService;
import com.caldanix.cvt.engine.services.egm.CvtEgmPlatformServiceApiSkeleton;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerServiceApi;
import com.caldanix.cvt.engine.services.egm.tcur.EgmTestCaseUniverseRunnerServiceConfig;
import com.caldanix.cvt.engine.services.egm.tcur.demo.EgmTestCaseUniverseRunnerServiceDemoConfig;
import com.caldanix.gsa.common.services.PlatformServiceDependency;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.util.ArrayList;
import java.util.List;

import uber.prime.utils.ClassUtil;

/**
 * Names the two test case universe runner configurations as dependencies of this service, with
 * allDependenciesRequired set to false.
 */
@PlatformServiceDependency(dependentServices = { EgmTestCaseUniverseRunnerServiceConfig.class,
                EgmTestCaseUniverseRunnerServiceDemoConfig.class }, allDependenciesRequired = false)
public final class CvtDeveloperService extends CvtEgmPlatformService<CvtDeveloperServiceConfig, CvtDeveloperServiceApi> {
    // Created once in the constructor and returned by every getApi call, so all callers share one
    // forwarding object.
    private final CvtDeveloperServiceApiImpl api;

    // Plain ArrayList with no synchronization, so duplicates are kept and remove drops only the
    // first equal entry.
    private final List<CvtDeveloperServiceListener> listeners = new ArrayList<>();

    
    // Null until init runs, and executeScript and getBinding dereference it, so calling them
    // earlier throws a NullPointerException.
    private EgmTestCaseUniverseRunnerServiceApi tcurApi;

    @ClassUtil.NewInstanceConstructor
    public CvtDeveloperService(final CvtDeveloperServiceConfig config) {
        super(config);
        
        api = new CvtDeveloperServiceApiImpl();
    }

    /**
     * {@inheritDoc}
     *
     * @see com.caldanix.gsa.common.services.PlatformService#getApi()
     */
    @Override
    public CvtDeveloperServiceApi getApi() {
        return api;
    }

    @Override
    public void init() {
        super.init();

        // Fetches the runner API from the platform services manager and unwraps it with get(), so
        // init relies on that API being available at this point.
        tcurApi = PlatformServicesManagerFactoryImpl.newInstance().getInstance()
                        .getServiceApi(EgmTestCaseUniverseRunnerServiceApi.class).get();
    }

    void addListener(final CvtDeveloperServiceListener newListener) {
        listeners.add(newListener);
    }

    Object executeScript(final GroovyScript script) {
        return tcurApi.executeScript(script);
    }

    Object executeScript(final CaldaNixBinding binding, final GroovyScript script) {
        return tcurApi.executeScript(binding, script);
    }

    CaldaNixBinding getBinding() {
        return tcurApi.getBinding();
    }

    void removeListener(final CvtDeveloperServiceListener l) {
        listeners.remove(l);
    }

    // Non-static inner class, so each forwarding method reaches the enclosing service's
    // package-private members through CvtDeveloperService.this.
    private class CvtDeveloperServiceApiImpl extends CvtEgmPlatformServiceApiSkeleton implements CvtDeveloperServiceApi {
        CvtDeveloperServiceApiImpl() {
        }

        /**
         * {@inheritDoc}
         *
         * @see com.caldanix.cvt.engine.services.egm.developer.CvtDeveloperServiceApi#addListener(com.caldanix.cvt.engine.services.egm.developer.CvtDeveloperServiceListener)
         */
        @Override
        public void addListener(final CvtDeveloperServiceListener newListener) {
            CvtDeveloperService.this.addListener(newListener);
        }

        /**
         * {@inheritDoc}
         *
         * @see com.caldanix.cvt.engine.services.egm.developer.CvtDeveloperServiceApi#executeScript(com.caldanix.cvt.core.types.tcd.GroovyScript)
         */
        @Override
        public Object executeScript(final GroovyScript script) {
            return CvtDeveloperService.this.executeScript(script);
        }

        /**
         * {@inheritDoc}
         *
         * @see com.caldanix.cvt.engine.services.egm.developer.CvtDeveloperServiceApi#executeScript(com.caldanix.cvt.core.types.CaldaNixBinding,
         *      com.caldanix.cvt.core.types.tcd.GroovyScript)
         */
        @Override
        public Object executeScript(final CaldaNixBinding binding, final GroovyScript script) {
            return CvtDeveloperService.this.executeScript(binding, script);
        }

        @Override
        public CaldaNixBinding getBinding() {
            return CvtDeveloperService.this.getBinding();
        }

        /**
         * {@inheritDoc}
         *
         * @see com.caldanix.cvt.engine.services.egm.developer.CvtDeveloperServiceApi#removeListener(com.caldanix.cvt.engine.services.egm.developer.CvtDeveloperServiceListener)
         */
        @Override
        public void removeListener(final CvtDeveloperServiceListener l) {
            CvtDeveloperService.this.removeListener(l);
        }
    }
}
