// Stand-in for the maker's G2S transport library (com.caldanix.gsa.g2s.transport.commsmanager): an EGM as its comms manager sees it.
package com.caldanix.gsa.g2s.transport.commsmanager;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsCommsOnLine;
import com.caldanix.gsa.g2s.core.enums.CommunicationsState;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.EgmId;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.HostId;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceDescriptor;
import com.caldanix.gsa.g2s.datamodel.bindings.communications.CommunicationsGetDescriptorCommand;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.CommunicationsDevice;
import com.caldanix.gsa.g2s.transport.soap.CommsManagerEgmFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import java.util.concurrent.TimeUnit;

import uber.prime.concurrent.ExecutorUtil;

/**
 * Implemented by the EGMs. The comms manager asks advise() before dispatch() for each inbound
 * command.
 */
public interface CommsManagerEGM {

    /** What the EGM does with an inbound command after the advisor saw it. */
    enum ProcessAction {
        FORWARD,
        HANDLED
    }

    /** Answer of an authorization wait. */
    enum AuthorizationAction {
        AUTHORIZED,
        NOT_AUTHORIZED,
        TIMED_OUT
    }

    class AdviseResult {
        private final ProcessAction action;

        /** Forward the command. */
        public AdviseResult() {
            this(ProcessAction.FORWARD);
        }

        public AdviseResult(final ProcessAction action) {
            this.action = action;
        }

        public ProcessAction getAction() {
            return action;
        }

        @Override
        public String toString() {
            return "AdviseResult( " + action + " )";
        }
    }

    /** Told of the link state of an EGM. */
    interface CommsManagerEgmListener {
        void reportNewEgm(CommsManagerEGM egm);

        void reportEgmConnected(CommsManagerEGM egm);

        void reportEgmDisconnected(CommsManagerEGM egm);

        void reportCommsDisabled(CommsManagerEGM egm);

        void reportCommsOnLine(CommsManagerEGM egm, CommunicationsCommsOnLine commsOnLine);
    }

    EgmId getEgmId();

    HostId getHostId();

    Collection<AbstractDevice> getAllDevices();

    <T extends AbstractDevice> Collection<T> getAllDevices(Class<T> deviceClass);

    <T extends AbstractDevice> T getDevice(Class<T> deviceClass, HostId hostId);

    <T extends AbstractDevice> T getDevice(Class<T> deviceClass, DeviceId deviceId);

    AbstractDevice getDevice(G2sDeviceIdentifier deviceIdentifier);

    /** The descriptors the EGM reports to requestingHost, filtered as the command asks. */
    Collection<G2sDeviceDescriptor> getDescriptors(HostId requestingHost, CommunicationsGetDescriptorCommand filter);

    default <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> deviceClass, final DeviceId deviceId) {
        final List<T> result = new ArrayList<>();
        for (final T d : getAllDevices(deviceClass)) {
            if (deviceId == null || deviceId.equals(d.getDeviceId())) {
                result.add(d);
            }
        }
        return result;
    }

    default <T extends AbstractDevice> Collection<T> getAllDevices(final Class<T> deviceClass, final HostId ownerHostId) {
        final List<T> result = new ArrayList<>();
        for (final T d : getAllDevices(deviceClass)) {
            if (ownerHostId == null || ownerHostId.equals(d.getOwnerId())) {
                result.add(d);
            }
        }
        return result;
    }

    default Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier filterDevice) {
        final List<AbstractDevice> result = new ArrayList<>();
        for (final AbstractDevice d : getAllDevices()) {
            if (filterDevice == null || G2sDeviceIdentifier.Utils.isAll(filterDevice)
                    || G2sDeviceIdentifier.Utils.equals(filterDevice, d.getDeviceIdentifier())) {
                result.add(d);
            }
        }
        return result;
    }

    default Collection<AbstractDevice> getAllDevices(final G2sDeviceIdentifier deviceIdentifier, final HostId hostId,
            final boolean ownerOrGuestOnly) {
        final List<AbstractDevice> result = new ArrayList<>();
        for (final AbstractDevice d : getAllDevices(deviceIdentifier)) {
            if (!ownerOrGuestOnly || d.isOwner(hostId) || d.isGuestHost(hostId)) {
                result.add(d);
            }
        }
        return result;
    }

    default <T extends AbstractDevice> T getDevice(final Class<T> deviceClass, final Host host) {
        return getDevice(deviceClass, host.getHostId());
    }

    default boolean isClassSupported(final DeviceClass deviceClass) {
        for (final AbstractDevice d : getAllDevices()) {
            if (d.getDeviceClass() == deviceClass) {
                return true;
            }
        }
        return false;
    }

    default boolean isCommandSupported(final DeviceClass deviceClass, final String commandName) {
        return isClassSupported(deviceClass);
    }

    default boolean isDeviceKnown(final G2sDeviceIdentifier deviceIdentifier) {
        return getDevice(deviceIdentifier) != null;
    }

    default boolean isDeviceRegistered(final G2sDeviceIdentifier deviceIdentifier) {
        return getDevice(deviceIdentifier) != null;
    }

    /** Raising events is up to the EGM implementation; nothing by default. */
    default void generateEvent(final AbstractDevice device, final String eventName) {
        // Nothing by default.
    }

    default void notifyCommsStateChange(final G2sCommsManager commsManager, final CommunicationsDevice commsDevice,
            final CommunicationsState oldCommsState, final CommunicationsState newCommsState) {
        // Nothing by default.
    }

    default void start(final G2sCommsManager commsManager) {
        // Nothing by default.
    }

    default CommsManagerEgmFactory getEgmFactory() {
        return null;
    }

    default void setEgmFactory(final CommsManagerEgmFactory egmFactory) {
        // Nothing by default.
    }

    default ExecutorUtil.UberExecutorService getDispatchExecutor() {
        return null;
    }

    default void setDispatchExecutor(final ExecutorUtil.UberExecutorService dispatchExecutor) {
        // Nothing by default.
    }

    default String toDisplayable() {
        return String.valueOf(getEgmId());
    }

    /** Releases what the EGM holds; nothing by default. */
    default void shutdown() {
        // Nothing by default.
    }

    /** By default every inbound command is forwarded to dispatch(). */
    default AdviseResult advise(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        return new AdviseResult(ProcessAction.FORWARD);
    }

    default void dispatch(final G2sCommsManager commsManager, final AbstractG2SCommand command) {
        // Nothing by default.
    }

    /** No authorizing host is part of this build: waits the time-out and reports TIMED_OUT. */
    default AuthorizationAction waitForAuthorization(final AbstractG2SCommand command, final long timeout,
            final TimeUnit timeUnit) {
        try {
            timeUnit.sleep(timeout);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return AuthorizationAction.TIMED_OUT;
    }
}
