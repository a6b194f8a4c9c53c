// Plain stand-in for the maker's SmartHost G2S host engine: the host's model of one connected EGM, with its devices and algorithms.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

import com.caldanix.g2s.smarthost.main.VirtualEgmConfig;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithm;
import com.caldanix.g2s.smarthost.v1.algorithms.HostAlgorithmConfig;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgmSkeleton;
import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.egm.SmartHostEgmConfig;
import com.caldanix.gsa.core.transport.GsaSendParameters;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.messages.G2sMessageImpl;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsGetDescriptorCommand;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.devices.DeviceManagerFactoryImpl;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageInbound;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import uber.prime.concurrent.ExecutorUtil;

import uber.prime.logger.LoggerFacade;
import uber.prime.types.APICallResult;

/**
 * start(commsManager) creates one algorithm per configured algorithm and the data model thread;
 * dispatch queues an inbound command for that thread; sends go out through the comms manager.
 */
public abstract class GsaVirtualEgm extends CoreSmartHostEgmSkeleton {
    private final VirtualEgmConfig config;
    private final String remoteUrl;
    private final DeviceManager deviceManager;
    private final List<HostAlgorithm<?>> algorithms = new CopyOnWriteArrayList<>();
    private volatile EgmDataModelThread dataModelThread;
    private volatile int defaultMaxDeliveryAttempts = 1;
    private volatile CommsManagerEgmFactory egmFactory;
    private volatile ExecutorUtil.UberExecutorService dispatchExecutor;

    protected GsaVirtualEgm(final Class<?> loggerClass, final VirtualEgmConfig config, final String remoteUrl) {
        super(LoggerFacade.getInstanceByClassName(loggerClass, "gsa-virtual-egm"), config.getSchemaVersion());
        this.config = config;
        this.remoteUrl = remoteUrl;
        this.deviceManager = DeviceManagerFactoryImpl.newInstance().getDeviceManager(config.getSchemaVersion());
        setHostId(config.getHostId());
    }

    public VirtualEgmConfig getConfig() {
        return config;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public EgmId getEgmId() {
        return config.getEgmId();
    }

    @Override
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    @Override
    public void start(final G2sCommsManager commsManager) {
        super.start(commsManager);
        algorithms.clear();
        for (final HostAlgorithmConfig algorithmConfig : config.getAlgorithmConfigs()) {
            try {
                algorithms.add(algorithmConfig.createAlgorithm(this));
            } catch (final HostAlgorithmConfig.HostAlgorithmConfigException e) {
                errorf(e, "Unable to create the algorithm %s", algorithmConfig);
            }
        }
        dataModelThread = createDataModelThread(this, new SmartHostEgmConfig(getHostId(), config.getAlgorithmConfigs()));
        dataModelThread.start();
    }

    public void shutdown() {
        for (final HostAlgorithm<?> algorithm : algorithms) {
            algorithm.stop();
        }
        if (dataModelThread != null) {
            dataModelThread.shutdown();
        }
    }

    /** Starts every algorithm: init, command handler registration, initAlgorithm. */
    public void startAlgorithms() {
        for (final HostAlgorithm<?> algorithm : algorithms) {
            try {
                if (!algorithm.start()) {
                    warnf("The algorithm %s did not start", algorithm.getClass().getSimpleName());
                }
            } catch (final HostAlgorithm.HostAlgorithmException e) {
                errorf(e, "Unable to start the algorithm %s", algorithm.getClass().getSimpleName());
            }
        }
    }

    public <T> T getAlgorithm(final Class<T> algorithmClass) {
        for (final HostAlgorithm<?> algorithm : algorithms) {
            if (algorithmClass.isInstance(algorithm)) {
                return algorithmClass.cast(algorithm);
            }
        }
        return null;
    }

    public EgmDataModelThread getEgmDataModelThread() {
        return dataModelThread;
    }

    public StateLogic getStateLogic(final EgmDataModelState state) {
        return dataModelThread == null ? null : dataModelThread.getStateLogic(state);
    }

    /** Queues an inbound command for the data model thread. */
    public void dispatch(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        if (dataModelThread != null) {
            dataModelThread.add(new QueueEntry(commsManager, command));
        }
    }

    /** True when an algorithm's command handler took the command. */
    public boolean dispatchToAlgorithms(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        for (final HostAlgorithm<?> algorithm : algorithms) {
            if (algorithm.dispatch(commsManager, command)) {
                return true;
            }
        }
        return false;
    }

    public CommunicationsDevice getCommsDevice() {
        return getDevice(CommunicationsDevice.class, getHostId());
    }

    public Collection<AbstractDevice> getAllDevices() {
        return deviceManager.getAllDevices();
    }

    public AbstractDevice getDevice(final G2sDeviceIdentifier deviceIdentifier) {
        return deviceManager.getDevice(deviceIdentifier);
    }

    public <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final HostId hostId) {
        return deviceManager.getDevice(deviceClass, hostId);
    }

    public Collection<AbstractDevice> getAllDevices(final DeviceClass deviceClass) {
        return deviceManager.getAllDevices(new DeviceIdentifierImpl(deviceClass));
    }

    public <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> deviceClass) {
        return deviceManager.getAllDevices(deviceClass);
    }

    public <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> deviceClass, final DeviceId deviceId) {
        return deviceManager.getAllDevices(deviceClass, deviceId);
    }

    public <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> deviceClass, final HostId ownerHostId) {
        return deviceManager.getAllDevices(deviceClass, ownerHostId);
    }

    public Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier filterDevice) {
        return deviceManager.getAllDevices(filterDevice);
    }

    public Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier deviceIdentifier, final HostId hostId,
            final boolean ownerOrGuestOnly) {
        return deviceManager.getAllDevices(deviceIdentifier, hostId, ownerOrGuestOnly);
    }

    public Collection<G2sDeviceDescriptor> getDescriptors(final HostId requestingHost,
            final CommunicationsGetDescriptorCommand filter) {
        return deviceManager.getDescriptors(requestingHost, filter);
    }

    public <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final DeviceId deviceId) {
        return deviceManager.getDevice(deviceClass, deviceId);
    }

    public <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final Host host) {
        return deviceManager.getDevice(deviceClass, host.getHostId());
    }

    public boolean isClassSupported(final DeviceClass deviceClass) {
        return !getAllDevices(deviceClass).isEmpty();
    }

    public boolean isCommandSupported(final DeviceClass deviceClass, final String commandName) {
        return isClassSupported(deviceClass);
    }

    public boolean isDeviceKnown(final G2sDeviceIdentifier deviceIdentifier) {
        return deviceManager.getDevice(deviceIdentifier) != null;
    }

    public boolean isDeviceRegistered(final G2sDeviceIdentifier deviceIdentifier) {
        return isDeviceKnown(deviceIdentifier);
    }

    /** The host model of an EGM grants every request. */
    public CommsManagerEGM.AuthorizationAction waitForAuthorization(final AbstractG2SCommand command, final long timeout,
            final TimeUnit timeUnit) {
        return CommsManagerEGM.AuthorizationAction.AUTHORIZED;
    }

    public void generateEvent(final AbstractDevice device, final String eventName) {
        debugf("Event %s on %s", eventName, device);
    }

    public void notifyCommsStateChange(final G2sCommsManager commsManager, final CommunicationsDevice commsDevice,
            final CommunicationsState oldCommsState, final CommunicationsState newCommsState) {
        infof("Comms state of %s: %s -> %s", commsDevice, oldCommsState, newCommsState);
    }

    public CommsManagerEgmFactory getEgmFactory() {
        return egmFactory;
    }

    public void setEgmFactory(final CommsManagerEgmFactory egmFactory) {
        this.egmFactory = egmFactory;
    }

    public ExecutorUtil.UberExecutorService getDispatchExecutor() {
        return dispatchExecutor;
    }

    public void setDispatchExecutor(final ExecutorUtil.UberExecutorService dispatchExecutor) {
        this.dispatchExecutor = dispatchExecutor;
    }

    public void setDefaultMaxDeliveryAttempts(final int defaultMaxDeliveryAttempts) {
        this.defaultMaxDeliveryAttempts = defaultMaxDeliveryAttempts;
    }

    public int getDefaultMaxDeliveryAttempts() {
        return defaultMaxDeliveryAttempts;
    }

    public <T extends AbstractG2SCommand> ResponseAPICallResult2<T> sendRequest(final AbstractG2SCommand request,
            final Class<T> responseClass) {
        return getCommsManager().sendRequestMessage(new GsaSendParameters(), (TransportMessageOutbound) request,
                responseClass);
    }

    public TransportAPICallResult sendRequest(final long timeout, final long timeToLive, final int maxDeliveryAttempts,
            final TransportMessageOutbound message) {
        return getCommsManager().sendMessage(message, timeout);
    }

    public TransportAPICallResult sendRequest(final HostId targetHostId, final long timeout, final long timeToLive,
            final int maxDeliveryAttempts, final TransportMessageOutbound message) {
        return sendRequest(timeout, timeToLive, maxDeliveryAttempts, message);
    }

    public TransportAPICallResult sendRequest(final HostId targetHostId, final long timeout, final long timeToLive,
            final int maxDeliveryAttempts, final boolean forceThroughChannel, final boolean directSend,
            final TransportMessageOutbound message) {
        return sendRequest(timeout, timeToLive, maxDeliveryAttempts, message);
    }

    /** The G2S message of a response, or null when there is none or it does not parse. */
    public G2sMessage parseMessage(final ResponseAPICallResult result) {
        if (result == null || result.isError() || result.getResponse() == null) {
            return null;
        }
        try {
            return new G2sMessageImpl(getSchemaVersion(), result.<TransportMessageInbound>getResponse().getDOM());
        } catch (final RuntimeException e) {
            warnf("Unable to parse the response: %s", e.getMessage());
            return null;
        }
    }

    /** Logs a failed call with the given message. */
    public void logIt(final APICallResult result, final String format, final Object... args) {
        if (result.isError()) {
            warnf(format + ": " + result.getMessage(), args);
        }
    }

    /** The data model thread of this EGM. */
    protected EgmDataModelThread createDataModelThread(final CoreSmartHostEgm egm, final SmartHostEgmConfig egmConfig) {
        return new EgmDataModelThread((GsaVirtualEgm) egm, egmConfig);
    }

    public String toDisplayable() {
        return String.valueOf(getEgmId());
    }

    @Override
    public String toString() {
        return "GsaVirtualEgm( egmId=" + getEgmId() + ", remoteUrl=" + remoteUrl + " )";
    }
}
