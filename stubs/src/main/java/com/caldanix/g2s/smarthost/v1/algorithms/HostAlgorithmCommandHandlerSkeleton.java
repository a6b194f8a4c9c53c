// Plain stand-in for the maker's SmartHost G2S host engine: the base of an algorithm's inbound command handler.
package com.caldanix.g2s.smarthost.v1.algorithms;

import com.caldanix.g2s.smarthost.v1.egm.CoreSmartHostEgm;
import com.caldanix.gsa.core.transport.GsaSendParameters;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.commands.eventhandler.EventSubscriptionFilterSet;
import com.caldanix.gsa.g2s.commands.wat.WatCommitTransfer;
import com.caldanix.gsa.g2s.commands.wat.WatInitiateTransfer;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.devices.EventHandlerDevice;
import com.caldanix.gsa.g2s.devices.WATDevice;
import com.caldanix.gsa.g2s.transport.commsmanager.G2sCommsManager;
import com.caldanix.gsa.g2s.transport.types.ResponseAPICallResult2;
import com.caldanix.gsa.g2s.transport.types.TransportMessageOutbound;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import uber.prime.logger.LoggerProvider;

/**
 * An inbound command "theClass.theCommand" is handed to the public method
 * {@code theClassTheCommand(device, commsManager, command)} of the handler, if it has one.
 */
public abstract class HostAlgorithmCommandHandlerSkeleton<C extends HostAlgorithmConfig> extends LoggerProvider {
    private final HostAlgorithm<?> algorithm;

    protected HostAlgorithmCommandHandlerSkeleton(final HostAlgorithm<?> algorithm) {
        super(algorithm);
        this.algorithm = algorithm;
    }

    public HostAlgorithm<?> getAlgorithm() {
        return algorithm;
    }

    public CoreSmartHostEgm getEgm() {
        return algorithm.getEgm();
    }

    /** The event subscriptions this handler wants; none by default. */
    protected EventSubscriptionFilterSet createEventSubscriptionFilterSet() {
        return new EventSubscriptionFilterSet();
    }

    public void eventHandlerEventReport(final EventHandlerDevice device, final G2sCommsManager commsManager,
            final EventHandlerEventReport request) {
    }

    public void watCommitTransfer(final WATDevice device, final G2sCommsManager commsManager,
            final WatCommitTransfer request) {
    }

    public void watInitiateTransfer(final WATDevice device, final G2sCommsManager commsManager,
            final WatInitiateTransfer request) {
    }

    protected <T extends AbstractG2SCommand> ResponseAPICallResult2<T> sendRequest(final AbstractG2SCommand request,
            final Class<T> responseClass) {
        return algorithm.sendRequest(request, responseClass);
    }

    protected <T extends AbstractG2SCommand> ResponseAPICallResult2<T> sendRequest(final long timeout,
            final AbstractG2SCommand request, final Class<T> responseClass) {
        return algorithm.sendRequest(timeout, request, responseClass);
    }

    /** Sends the response to an inbound request back through the EGM's comms manager. */
    protected void sendResponse(final AbstractG2SCommand request, final AbstractG2SCommand response) {
        getEgm().getCommsManager().sendMessage((TransportMessageOutbound) response, GsaSendParameters.DEFAULT_TIMEOUT);
    }

    boolean handle(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        final String name = handlerName(command.getQualifiedCommandName());
        final Object deviceId = command.getDevice();
        final Object device = deviceId instanceof G2sDeviceIdentifier
                ? getEgm().getDevice((G2sDeviceIdentifier) deviceId) : null;
        for (final Method method : getClass().getMethods()) {
            final Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(name) || types.length != 3 || !types[2].isInstance(command)
                    || (device != null && !types[0].isInstance(device))) {
                continue;
            }
            try {
                method.invoke(this, device, commsManager, command);
                return true;
            } catch (final IllegalAccessException | InvocationTargetException e) {
                errorf(e, "Handler %s failed for %s", name, command.getQualifiedCommandName());
                return true;
            }
        }
        return false;
    }

    static String handlerName(final String qualifiedName) {
        final int dot = qualifiedName.indexOf('.');
        if (dot < 0 || dot == qualifiedName.length() - 1) {
            return qualifiedName;
        }
        return qualifiedName.substring(0, dot) + Character.toUpperCase(qualifiedName.charAt(dot + 1))
                + qualifiedName.substring(dot + 2);
    }
}
