// Plain stand-in for the maker's SmartHost G2S host engine: the base of every host algorithm run for one EGM.
package com.caldanix.g2s.smarthost.v1.algorithms;

import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.core.transport.GsaSendParameters;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import uber.prime.logger.LoggerProvider;

/**
 * One algorithm for one EGM, created from its {@link HostAlgorithmConfig}. {@link #start} calls
 * init, registerCommandHandlers and initAlgorithm; requests go out through the EGM's comms manager
 * and inbound commands reach the handler method named after the command.
 */
public abstract class HostAlgorithm<C extends HostAlgorithmConfig> extends LoggerProvider implements SmartHostAlgorithm {
    private final C config;
    private final CoreSmartHostEgm egm;
    private final List<HostAlgorithmCommandHandlerSkeleton<?>> commandHandlers = new CopyOnWriteArrayList<>();
    private volatile boolean running;

    protected HostAlgorithm(final C config, final CoreSmartHostEgm egm) {
        super(config.getAlgorithmClass(), config.getLoggerTitle());
        this.config = config;
        this.egm = egm;
    }

    public C getConfig() {
        return config;
    }

    public CoreSmartHostEgm getEgm() {
        return egm;
    }

    public boolean isRunning() {
        return running;
    }

    /** Called once before the command handlers are registered. */
    public void init() throws HostAlgorithmException {
        commandHandlers.clear();
    }

    /** Called once the command handlers are registered; false means the algorithm did not start. */
    public boolean initAlgorithm() {
        return true;
    }

    public BusinessLogic<C> getBusinessLogicMain() {
        return null;
    }

    /** init, registerCommandHandlers, then initAlgorithm when the configuration asks for it. */
    public boolean start() throws HostAlgorithmException {
        init();
        registerCommandHandlers();
        running = !config.isRunInitializer() || initAlgorithm();
        return running;
    }

    public void stop() {
        running = false;
    }

    protected void registerCommandHandlers() {
    }

    protected void registerCommandHandler(final HostAlgorithmCommandHandlerSkeleton<?> handler) {
        if (handler != null && !commandHandlers.contains(handler)) {
            commandHandlers.add(handler);
        }
    }

    public <T> T getCommandHandler(final Class<T> handlerClass) {
        for (final HostAlgorithmCommandHandlerSkeleton<?> handler : commandHandlers) {
            if (handlerClass.isInstance(handler)) {
                return handlerClass.cast(handler);
            }
        }
        return null;
    }

    /** Hands an inbound command to the first registered handler with a method of its name. */
    public boolean dispatch(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        for (final HostAlgorithmCommandHandlerSkeleton<?> handler : commandHandlers) {
            if (handler.handle(commsManager, command)) {
                return true;
            }
        }
        return false;
    }

    public <T extends AbstractG2SCommand> ResponseAPICallResult2<T> sendRequest(final AbstractG2SCommand request,
            final Class<T> responseClass) {
        return sendRequest(GsaSendParameters.DEFAULT_TIMEOUT, request, responseClass);
    }

    public <T extends AbstractG2SCommand> ResponseAPICallResult2<T> sendRequest(final long timeout,
            final AbstractG2SCommand request, final Class<T> responseClass) {
        return egm.getCommsManager().sendRequestMessage(new GsaSendParameters(), (TransportMessageOutbound) request, responseClass);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "( running=" + running + ", egm=" + egm + " )";
    }

    public static class HostAlgorithmException extends Exception {
        private static final long serialVersionUID = 1L;

        public HostAlgorithmException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
