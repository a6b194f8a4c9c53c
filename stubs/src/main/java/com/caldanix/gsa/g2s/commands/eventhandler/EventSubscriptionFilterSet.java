// Stand-in for the maker's G2S library: the event subscriptions a host algorithm wants (device class/id, event code, flags).
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventSubscriptionFilterSet {

    private final List<Filter> filters = new ArrayList<>();

    /** @return a new filter for all devices and all events with no flags; add it to take effect. */
    public Filter createFilter() {
        return new Filter();
    }

    public EventSubscriptionFilterSet add(final Filter filter) {
        filters.add(filter);
        return this;
    }

    public List<Filter> getFilters() {
        return Collections.unmodifiableList(filters);
    }

    public boolean isEmpty() {
        return filters.isEmpty();
    }

    /** One subscription filter, filled in fluently. */
    public static final class Filter {
        private DeviceClass deviceClass = DeviceClass.ALL;
        private DeviceId deviceId = DeviceId.ALL_DEVICES;
        private String eventCode = "G2S_all";
        private boolean sendDeviceStatus;
        private boolean sendTransaction;
        private boolean sendClassMeters;
        private boolean sendDeviceMeters;
        private boolean sendUpdatableMeters;
        private boolean eventPersist;

        public Filter deviceClass(final DeviceClass value) {
            this.deviceClass = value;
            return this;
        }

        public Filter deviceId(final DeviceId value) {
            this.deviceId = value;
            return this;
        }

        public Filter eventCode(final String value) {
            this.eventCode = value;
            return this;
        }

        /** Sets every send flag (status, transaction, class/device/updatable meters) and persistence. */
        public Filter allFlags(final boolean value) {
            this.sendDeviceStatus = value;
            this.sendTransaction = value;
            this.sendClassMeters = value;
            this.sendDeviceMeters = value;
            this.sendUpdatableMeters = value;
            this.eventPersist = value;
            return this;
        }

        public DeviceClass getDeviceClass() {
            return deviceClass;
        }

        public DeviceId getDeviceId() {
            return deviceId;
        }

        public String getEventCode() {
            return eventCode;
        }

        public boolean isSendDeviceStatus() {
            return sendDeviceStatus;
        }

        public boolean isSendTransaction() {
            return sendTransaction;
        }

        public boolean isSendClassMeters() {
            return sendClassMeters;
        }

        public boolean isSendDeviceMeters() {
            return sendDeviceMeters;
        }

        public boolean isSendUpdatableMeters() {
            return sendUpdatableMeters;
        }

        public boolean isEventPersist() {
            return eventPersist;
        }

        @Override
        public String toString() {
            return deviceClass + "[" + deviceId + "] " + eventCode;
        }
    }
}
