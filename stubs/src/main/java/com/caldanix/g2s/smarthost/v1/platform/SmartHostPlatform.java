// Plain stand-in for the maker's SmartHost G2S host engine: starts a SmartHost in the background and reports its progress.
package com.caldanix.g2s.smarthost.v1.platform;

import com.caldanix.g2s.smarthost.config.SmartHostConfig;
import com.caldanix.g2s.smarthost.main.SmartHostMain;
import com.caldanix.g2s.smarthost.v1.services.egmbuilder.EgmBuilderServiceApi;
import com.caldanix.gsa.common.services.PlatformServicesManagerFactoryImpl;

import java.lang.reflect.Constructor;

import uber.prime.logger.LoggerProvider;
import uber.prime.utils.UberOptional;

/**
 * startAsync creates the configured SmartHostMain through its (SmartHostConfig) constructor and
 * starts it on its own thread; isInitialized or isFailedToStart then turns true.
 */
public final class SmartHostPlatform extends LoggerProvider {
    private volatile boolean initialized;
    private volatile boolean failedToStart;
    private volatile boolean hostServiceEnabled;

    public SmartHostPlatform() {
        super(SmartHostPlatform.class, "smart-host-platform");
    }

    public void startAsync(final SmartHostConfig config) {
        final Thread thread = new Thread(() -> {
            try {
                final Constructor<? extends SmartHostMain> constructor =
                        config.getMainClass().getConstructor(SmartHostConfig.class);
                constructor.newInstance(config).start();
                initialized = true;
            } catch (final ReflectiveOperationException | SmartHostMain.SmartHostMainException | RuntimeException e) {
                errorf(e, "Unable to start the SmartHost");
                failedToStart = true;
            }
        }, "smart-host-platform");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isFailedToStart() {
        return failedToStart;
    }

    /** Lets the host side accept EGM connections. */
    public void enableHostService() {
        hostServiceEnabled = initialized;
    }

    public boolean isHostServiceEnabled() {
        return hostServiceEnabled;
    }

    /** Registers the listener with the EGM builder service, when one runs. */
    public void addListener(final EgmBuilderServiceApi.EgmBuilderServiceListener listener) {
        final UberOptional<EgmBuilderServiceApi> api =
                PlatformServicesManagerFactoryImpl.getServiceApi(EgmBuilderServiceApi.class, true);
        if (api.isPresent()) {
            api.get().addListener(listener);
        } else {
            warnf("No EGM builder service is running; the listener is not registered.");
        }
    }
}
