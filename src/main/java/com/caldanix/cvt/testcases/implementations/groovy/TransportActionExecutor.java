/*
 * Starts or stops all transport services for a Groovy step by looking up the transport service API
 * from the platform services manager. When no API is found, either operation logs a warning and
 * does nothing, so the step still completes where the services are absent. An operation other than
 * START or STOP matches no case and has no effect.
 */
package com.caldanix.cvt.testcases.implementations.groovy;

import com.caldanix.cvt.core.types.tcd.action.TransportAction;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;
import com.caldanix.gsa.common.services.transport.TransportServiceApi;

import uber.prime.types.UberDuration;
import uber.prime.utils.UberOptional;

/**
 * Executes TransportAction actions.
 */
public final class TransportActionExecutor extends ActionExecutor {
    private final TransportAction action;

    public TransportActionExecutor(final GroovyStep parent, final TransportAction action) {
        super(parent);

        this.action = action;
    }

    @Override
    void execute() {
        switch(action.getTransportOperation()) {
            case START:
                infof("    Start All Transport Services");

                // The lookup result is an optional; isMissing() is checked before any get() so an
                // absent API never reaches a service call.
                UberOptional<TransportServiceApi> api = PlatformServicesManagerFactoryImpl.getServiceApi(
                    TransportServiceApi.class,
                    true);

                if (api.isMissing()) {
                    warnf("    There is no Transport Service API.  This action will do nothing.  If this is a unit test that is OK.");
                } else {
                    api.get().startAll();

                    // The five-second pause separates starting all services from enabling the host
                    // service, so the host service is enabled only after the start call has had
                    // that time.
                    UberDuration.C_5_SECONDS.sleep();

                    api.get().enableHostService();
                }

                break;

            case STOP:
                infof("    Stop All Transport Services");

                api = PlatformServicesManagerFactoryImpl.getServiceApi(
                    TransportServiceApi.class,
                    true);

                if (api.isMissing()) {
                    warnf("    There is no Transport Service API.  This action will do nothing.  If this is a unit test that is OK.");
                } else {
                    // Stopping has no pause and does not touch the host service separately; it is
                    // a single stopAll call.
                    api.get().stopAll();
                }

                break;

        }
    }
}
