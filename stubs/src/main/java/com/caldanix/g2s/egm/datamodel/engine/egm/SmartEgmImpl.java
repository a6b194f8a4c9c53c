// Plain stand-in for the maker's SmartEGM EGM engine: a simulated EGM holding the devices of its SmartEgmConfig.
package com.caldanix.g2s.egm.datamodel.engine.egm;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.enums.KeyOffType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sMoney;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.SmartEgmConfig;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.devices.DeviceManagerFactoryImpl;
import com.caldanix.gsa.g2s.transport.commsmanager.CommsManagerEGM;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.commsmanager.responsemanager.G2sAckResponseManagerConfig;
import com.caldanix.gsa.g2s.transport.types.TransportAPICallResult;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import uber.prime.logger.LoggerProvider;

/**
 * Host commands are taken in turn on the EGM's event thread: the response manager EGM is advised
 * first, then (unless it handled the command) the master command handler and the dispatch listener
 * see it. Everything the EGM sends goes through its EGMTransport.
 */
public class SmartEgmImpl extends LoggerProvider implements SmartEgm, SmartEgmCommandHandlerSource {
    private final SmartEgmConfig config;
    private final HostId hostId;
    private final DeviceManager deviceManager;
    private final EGMTransport egmTransport;
    private final MasterCommandHandler masterCommandHandler;
    private final EgmStateManager stateManager = (device, text) -> infof("EGM state of %s updated %s", device, text);
    private final GameApi gameApi = new NotSimulatedGameApi();
    private volatile ExecutorService eventThread;
    private volatile boolean inEventLoop;
    private volatile CommsManagerEGM responseManagerEgm;
    private volatile DispatchListener dispatchListener;

    public SmartEgmImpl(final SmartEgmConfig config) {
        this(SmartEgmImpl.class, config, null);
    }

    protected SmartEgmImpl(final Class<?> loggerClass, final SmartEgmConfig config, final HostId hostId) {
        super(loggerClass, "smart-egm");
        this.config = config;
        this.hostId = hostId;
        this.deviceManager = DeviceManagerFactoryImpl.newInstance().getDeviceManager(config.getSchemaVersion());
        for (final AbstractDevice device : config.getDevices()) {
            deviceManager.add(device);
        }
        this.egmTransport = createEgmTransport(config, hostId);
        this.masterCommandHandler = createMasterCommandHandler(config);
    }

    protected EGMTransport createEgmTransport(final SmartEgmConfig theConfig, final HostId targetHostId) {
        return new EGMTransportImpl(SmartEgmImpl.class, "smart-egm-transport", new G2sCommsManager());
    }

    protected MasterCommandHandler createMasterCommandHandler(final SmartEgmConfig egmConfig) {
        return new MasterCommandHandler(this, egmConfig);
    }

    public SmartEgmConfig getConfig() {
        return config;
    }

    @Override
    public EgmId getEgmId() {
        return config.getEgmId();
    }

    public HostId getHostId() {
        return hostId;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return config.getSchemaVersion();
    }

    @Override
    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public EGMTransport getEgmTransport() {
        return egmTransport;
    }

    public synchronized void start() {
        if (eventThread == null) {
            eventThread = Executors.newSingleThreadExecutor(r -> {
                final Thread thread = new Thread(r, "smart-egm-" + getEgmId());
                thread.setDaemon(true);
                return thread;
            });
            inEventLoop = true;
        }
    }

    public boolean isInEventLoop() {
        return inEventLoop;
    }

    public synchronized void stopEGMGracefully() {
        if (eventThread != null) {
            eventThread.shutdown();
            try {
                eventThread.awaitTermination(30, TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            eventThread = null;
        }
        inEventLoop = false;
    }

    @Override
    public void waitForEventThreadToDrain() {
        final ExecutorService thread = eventThread;
        if (thread == null) {
            return;
        }
        try {
            thread.submit(() -> { }).get();
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (final ExecutionException e) {
            errorf(e, "The event thread failed");
        }
    }

    /** Queues a host command for the event thread. */
    public Future<?> receive(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        start();
        return eventThread.submit(() -> process(commsManager, command));
    }

    private void process(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        final CommsManagerEGM advisor = responseManagerEgm;
        if (advisor != null
                && advisor.advise(commsManager, command).getAction() == CommsManagerEGM.ProcessAction.HANDLED) {
            return;
        }
        masterCommandHandler.handle(command);
        final DispatchListener listener = dispatchListener;
        if (listener != null) {
            listener.dispatch(command);
        }
    }

    public void setResponseManagerEgm(final CommsManagerEGM egm) {
        this.responseManagerEgm = egm;
    }

    public void setDispatchListener(final DispatchListener listener) {
        this.dispatchListener = listener;
    }

    public void clearDispatchListener() {
        this.dispatchListener = null;
    }

    public void setG2sAckResponseManagerConfig(final G2sAckResponseManagerConfig g2sAckConfig) {
        egmTransport.setG2sAckResponseManagerConfig(g2sAckConfig);
    }

    public void clearG2sAckResponseManagerConfig() {
        egmTransport.clearG2sAckResponseManagerConfig();
    }

    public TransportAPICallResult sendRequest(final HostId targetHostId, final long timeout, final long timeToLive,
            final int maxDeliveryAttempts, final TransportMessageOutbound container) {
        return egmTransport.sendRequest(targetHostId, timeout, timeToLive, maxDeliveryAttempts, false, false, container);
    }

    public TransportAPICallResult sendRequest(final HostId targetHostId, final long timeout, final long timeToLive,
            final int maxDeliveryAttempts, final boolean forceThroughChannel, final boolean directSend,
            final TransportMessageOutbound container) {
        return egmTransport.sendRequest(targetHostId, timeout, timeToLive, maxDeliveryAttempts, forceThroughChannel,
                directSend, container);
    }

    public TransportAPICallResult sendRequest(final long timeToLive, final TransportMessageOutbound container) {
        return egmTransport.sendRequest(timeToLive, container);
    }

    @Override
    public void sendResponse(final AbstractG2SCommand request, final AbstractG2SCommand response) {
        egmTransport.sendResponse(null, request, response, null);
    }

    @Override
    public EgmStateManager getEgmStateManager() {
        return stateManager;
    }

    @Override
    public GameApi getGameAPI() {
        return gameApi;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( egmId=" + getEgmId() + " )";
    }

    /** Told of each host command the EGM processed. */
    public interface DispatchListener {
        void dispatch(AbstractG2SCommand command);
    }

    /** This stand-in does not simulate player actions; each one reports so. */
    private static final class NotSimulatedGameApi implements GameApi {
        private static ApiResult notSimulated(final String action) {
            return new ApiResult(true, action + " is not simulated by this EGM");
        }

        @Override
        public ApiResult cabinetEvent(final DeviceId cabinetId, final CabinetEvent event) {
            return notSimulated("cabinetEvent " + event);
        }

        @Override
        public ApiResult keyedOff(final KeyOffType keyOffType) {
            return notSimulated("keyedOff " + keyOffType);
        }

        @Override
        public ApiResult dispenseNotes(final DeviceId dispenserId, final G2sMoney money, final CreditType creditType,
                final int count, final boolean wait) {
            return notSimulated("dispenseNotes");
        }

        @Override
        public ApiResult insertNote(final DeviceId acceptorId, final G2sMoney money, final NoteAction action) {
            return notSimulated("insertNote");
        }
    }
}
