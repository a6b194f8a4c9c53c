// Stand-in for the maker's G2S library: the checks common to every G2S event (status, meters and logs sent with it).
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sEventSet;
import com.caldanix.gsa.g2s.datamodel.HostDataModelImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import com.caldanix.gsa.g2s.gre.rules.eventhandler.EgmEventSubscription;
import com.caldanix.gsa.g2s.gre.rules.eventhandler.EventSubscriptionContract3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An event class names its device class and event code and says whether the event carries a device status,
 * meters and a transaction log. The checks compare that with what an event report actually carries; a status or
 * log wanted must be the one of the event's own device, while the affected meters may be those of several devices.
 */
public abstract class AbstractEvent {
    private final DeviceClass deviceClass;
    private final String eventCode;
    private final boolean statusExpected;
    private final boolean metersExpected;
    private final boolean logExpected;

    protected AbstractEvent(final DeviceClass deviceClass, final String eventCode, final boolean statusExpected,
            final boolean metersExpected, final boolean logExpected) {
        this.deviceClass = deviceClass;
        this.eventCode = eventCode;
        this.statusExpected = statusExpected;
        this.metersExpected = metersExpected;
        this.logExpected = logExpected;
    }

    /**
     * An event class named after its event code (G2S_CBE101) in the events package of its device class
     * (devices.cabinet.events): what the event carries comes from the event table of {@link G2sEventSet}.
     */
    protected AbstractEvent() {
        final String[] packages = getClass().getPackageName().split("\\.");
        final String element = packages[packages.length - 2];
        this.deviceClass = Arrays.stream(DeviceClass.values())
                .filter(c -> c.getElementName().equalsIgnoreCase(element)).findFirst().orElseThrow();
        this.eventCode = getClass().getSimpleName();
        final String parts = G2sEventSet.getCarriedParts(this.eventCode);
        this.statusExpected = parts.contains("S");
        this.metersExpected = parts.contains("M");
        this.logExpected = parts.contains("L");
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    public String getEventCode() {
        return eventCode;
    }

    public EventCheckResult checkStatus(final EgmEventSubscription subscription,
            final EventHandlerDeviceEventReportPayload payload, final G2SSchemaVersion schemaVersion) {
        final boolean wanted = statusWanted(subscription);
        final boolean present = wanted ? hasStatusOfEventDevice(payload) : !payload.getStatusInfo().isEmpty();
        return check(subscription, wanted, present, EventError.MISSING_STATUS, EventError.ADDITIONAL_STATUS);
    }

    public EventCheckResult checkMeters(final EgmEventSubscription subscription,
            final EventHandlerDeviceEventReportPayload payload, final G2SSchemaVersion schemaVersion) {
        return check(subscription, metersWanted(subscription), !payload.getMeterInfo().isEmpty(),
                EventError.MISSING_METER, EventError.ADDITIONAL_METER);
    }

    public EventCheckResult checkLog(final EgmEventSubscription subscription,
            final EventHandlerDeviceEventReportPayload payload, final G2SSchemaVersion schemaVersion) {
        final boolean wanted = logWanted(subscription);
        final boolean present = wanted ? hasLogOfEventDevice(payload) : !payload.getTransactionLogInfo().isEmpty();
        return check(subscription, wanted, present, EventError.MISSING_LOG, EventError.ADDITIONAL_LOG);
    }

    /** @return true when the report must carry the affected device status: the event has one and it is subscribed. */
    private boolean statusWanted(final EgmEventSubscription subscription) {
        return statusExpected && subscription != null && subscription.isSendDeviceStatus();
    }

    /** @return true when the report must carry the affected meters: the event has some and meters are subscribed. */
    private boolean metersWanted(final EgmEventSubscription subscription) {
        return metersExpected && subscription != null
                && (subscription.isSendClassMeters() || subscription.isSendDeviceMeters());
    }

    /** @return true when the report must carry the transaction log: the event has one and it is subscribed. */
    private boolean logWanted(final EgmEventSubscription subscription) {
        return logExpected && subscription != null && subscription.isSendTransaction();
    }

    /** @return true when a statusInfo of the report names the event's own device (eventReport deviceClass/deviceId). */
    private static boolean hasStatusOfEventDevice(final EventHandlerDeviceEventReportPayload payload) {
        return payload.getStatusInfo().stream().anyMatch(status -> isEventDevice(status.getDevice(), payload));
    }

    /** @return true when a transactionInfo of the report names the event's own device. */
    private static boolean hasLogOfEventDevice(final EventHandlerDeviceEventReportPayload payload) {
        return payload.getTransactionLogInfo().stream().anyMatch(log -> isEventDevice(log.getDevice(), payload));
    }

    private static boolean isEventDevice(final G2sDeviceIdentifier device,
            final EventHandlerDeviceEventReportPayload payload) {
        return device != null && payload.getDevice() != null
                && G2sDeviceIdentifier.Utils.equals(device, payload.getDevice());
    }

    /** Without a subscription nothing is expected, so nothing is checked. */
    private static EventCheckResult check(final EgmEventSubscription subscription, final boolean expected,
            final boolean present, final EventError missing, final EventError additional) {
        if (subscription == null || expected == present) {
            return EventCheckResult.OK;
        }
        return new EventCheckResult(expected ? missing : additional);
    }

    /**
     * Checks the current event report of the data model: it must come from a device of this event's class
     * and carry the parts this event has that its subscription in the contract asks for. Event classes add their
     * own checks by overriding.
     */
    public Collection<StandardEventError> assertStandardEvent(final HostDataModelImpl dataModel,
            final EventSubscriptionContract3 contract, final boolean retry) {
        final List<StandardEventError> errors = new ArrayList<>();
        if (dataModel.getCurrentEventReport() == null) {
            return errors;
        }
        final EventHandlerDeviceEventReportPayload payload = dataModel.getCurrentEventReport().getEventReport();
        if (!payload.getDevice().getDeviceClass().equals(deviceClass) && !eventCode.startsWith("G2S_APE")) {
            errors.add(new StandardEventError(StandardEventErrorCode.WRONG_DEVICE_IN_PAYLOAD, "deviceClass",
                    payload.getDevice().getDeviceClass().getFacet()));
        }
        final EgmEventSubscription subscription = contract.getSubscription(payload.getDevice(), this);
        if (statusWanted(subscription) && !hasStatusOfEventDevice(payload)) {
            errors.add(new StandardEventError(StandardEventErrorCode.MISSING_DEVICE_STATUS, "eventCode", eventCode));
        }
        if (logWanted(subscription) && !hasLogOfEventDevice(payload)) {
            errors.add(new StandardEventError(StandardEventErrorCode.MISSING_DEVICE_LOG, "eventCode", eventCode));
        }
        if (metersWanted(subscription) && payload.getMeterInfo().isEmpty()) {
            errors.add(new StandardEventError(StandardEventErrorCode.MISSING_METER_SET, "eventCode", eventCode));
        }
        return errors;
    }

    public enum EventError {
        ADDITIONAL_LOG, MISSING_LOG, ADDITIONAL_METER, MISSING_METER, ADDITIONAL_STATUS, MISSING_STATUS
    }

    public static final class EventCheckResult {
        static final EventCheckResult OK = new EventCheckResult(null);

        private final EventError error;

        EventCheckResult(final EventError error) {
            this.error = error;
        }

        public boolean isError() {
            return error != null;
        }

        public EventError getError() {
            return error;
        }

        @Override
        public String toString() {
            return error == null ? "OK" : error.name();
        }
    }

    public enum StandardEventErrorCode {
        METER_INFO_ERROR, METERS_NOT_BALANCED, MISSING_DEVICE_LOG, MISSING_DEVICE_STATUS, STATUS_INFO_ERROR,
        TOO_MANY_TRANSACTION_INFO, TRANSACTION_INFO_ERROR, WRONG_DEVICE_IN_METERS, WRONG_DEVICE_IN_PAYLOAD,
        WRONG_DEVICE_STATUS, WRONG_LOG_NAME, WRONG_LOG_CHILD_ELEMENT_COUNT, EVENT_SHOULD_NOT_BE_GENERATED,
        WRONG_LOG_MISSING_CHILD_ELEMENT, WRONG_LOG_NAMESPACE, WRONG_METER_INFO_TYPE, WRONG_STATUS_NAME,
        WRONG_STATUS_NAMESPACE, TRANSACTION_ID_MUST_BE_ZERO, TRANSACTION_ID_MUST_BE_NON_ZERO, MISSING_METER_SET
    }

    public static final class StandardEventError {
        private final StandardEventErrorCode errorCode;
        private final Map<String, String> errorParams = new LinkedHashMap<>();

        public StandardEventError(final StandardEventErrorCode errorCode, final String... keyValues) {
            this.errorCode = errorCode;
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                errorParams.put(keyValues[i], keyValues[i + 1]);
            }
        }

        public StandardEventErrorCode getErrorCode() {
            return errorCode;
        }

        public Map<String, String> getErrorParams() {
            return Collections.unmodifiableMap(errorParams);
        }

        @Override
        public String toString() {
            return errorCode + (errorParams.isEmpty() ? "" : " " + errorParams);
        }
    }
}
