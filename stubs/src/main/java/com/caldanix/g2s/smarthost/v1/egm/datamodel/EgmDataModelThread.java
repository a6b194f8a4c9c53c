// Plain stand-in for the maker's SmartHost G2S host engine: the thread that takes an EGM's inbound commands in turn.
package com.caldanix.g2s.smarthost.v1.egm.datamodel;

import com.caldanix.g2s.smarthost.v1.egm.QueueEntry;
import com.caldanix.g2s.smarthost.v1.egm.SmartHostEgmConfig;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManager;
import com.caldanix.g2s.smarthost.v1.responsemanager.simple.ResponseManagerImpl;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.dispatch.G2sCommandDispatcher;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import uber.prime.logger.LoggerProvider;
import uber.prime.types.APICallResult;

/**
 * Starts in the startup state and goes idle once the algorithms run; each queued command goes to
 * the current state's logic on this thread.
 */
public class EgmDataModelThread extends LoggerProvider implements Runnable {
    private final GsaVirtualEgm egm;
    private final SmartHostEgmConfig config;
    private final BlockingQueue<QueueEntry> queue = new LinkedBlockingQueue<>();
    private final Map<EgmDataModelState, StateLogic> states = new EnumMap<>(EgmDataModelState.class);
    private volatile EgmDataModelState currentState = EgmDataModelState.STARTUP;
    private volatile Thread thread;

    @SuppressWarnings("unchecked")
    public EgmDataModelThread(final GsaVirtualEgm egm, final SmartHostEgmConfig config) {
        super(egm);
        this.egm = egm;
        this.config = config;
    }

    public GsaVirtualEgm getEgm() {
        return egm;
    }

    public SmartHostEgmConfig getConfig() {
        return config;
    }

    public HostId getHostId() {
        return config.getHostId();
    }

    public synchronized StateLogic getStateLogic() {
        return getStateLogic(currentState);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public synchronized StateLogic getStateLogic(final EgmDataModelState state) {
        return states.computeIfAbsent(state, s -> s == EgmDataModelState.IDLE
                ? createIdleStateLogic(this) : createStartupStateLogic(this));
    }

    public void setEgmToIdleState() {
        currentState = EgmDataModelState.IDLE;
    }

    public void clearResponseManagerConfig() {
        final StateLogic idle = getStateLogic(EgmDataModelState.IDLE);
        if (idle instanceof EgmIdleState) {
            ((EgmIdleState) idle).clearResponseManagerConfig();
        }
    }

    public void add(final QueueEntry queueEntry) {
        queue.add(queueEntry);
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "egm-data-model-" + egm.getEgmId());
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void shutdown() {
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                final QueueEntry entry = queue.take();
                try {
                    getStateLogic().execute(entry);
                } catch (final RuntimeException e) {
                    errorf(e, "Unable to process %s", entry);
                }
            }
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public <T extends AbstractG2SCommand> ResponseAPICallResult2<T> sendRequest(final AbstractG2SCommand request,
            final Class<T> responseClass) {
        return egm.sendRequest(request, responseClass);
    }

    /** Logs a failed call with the given message. */
    public void logIt(final APICallResult result, final String format, final Object... args) {
        if (result.isError()) {
            warnf(format + ": " + result.getMessage(), args);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    protected StateLogic createIdleStateLogic(final EgmDataModelThread source) {
        return new EgmIdleState(source, (G2sCommandDispatcher) null);
    }

    protected StateLogic createStartupStateLogic(final EgmDataModelThread source) {
        return new EgmStartupState(source);
    }

    protected ResponseManager createResponseManager() {
        return new ResponseManagerImpl(ResponseManagerImpl.class, "response-manager");
    }
}
