// Stand-in for the maker's G2S library: an event subscription with fixed flags, made with its Builder.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

public final class EventHandlerDeviceEventSubscriptionImpl extends EventHandlerDeviceEventSubscriptionSkeleton {
    private final boolean eventPersist;
    private final boolean sendClassMeters;
    private final boolean sendDeviceMeters;
    private final boolean sendDeviceStatus;
    private final boolean sendTransaction;
    private final boolean sendUpdatableMeters;

    private EventHandlerDeviceEventSubscriptionImpl(final Builder builder) {
        super(builder.deviceClass, builder.deviceId, builder.eventCode);
        this.eventPersist = builder.eventPersist;
        this.sendClassMeters = builder.sendClassMeters;
        this.sendDeviceMeters = builder.sendDeviceMeters;
        this.sendDeviceStatus = builder.sendDeviceStatus;
        this.sendTransaction = builder.sendTransaction;
        this.sendUpdatableMeters = builder.sendUpdatableMeters;
    }

    @Override
    public boolean isEventPersist() {
        return eventPersist;
    }

    @Override
    public boolean isSendClassMeters() {
        return sendClassMeters;
    }

    @Override
    public boolean isSendDeviceMeters() {
        return sendDeviceMeters;
    }

    @Override
    public boolean isSendDeviceStatus() {
        return sendDeviceStatus;
    }

    @Override
    public boolean isSendTransaction() {
        return sendTransaction;
    }

    @Override
    public boolean isSendUpdatableMeters() {
        return sendUpdatableMeters;
    }

    public static final class Builder {
        private final DeviceClass deviceClass;
        private final DeviceId deviceId;
        private final String eventCode;
        private boolean eventPersist;
        private boolean sendClassMeters;
        private boolean sendDeviceMeters;
        private boolean sendDeviceStatus;
        private boolean sendTransaction;
        private boolean sendUpdatableMeters;

        public Builder(final DeviceClass deviceClass, final DeviceId deviceId, final String eventCode) {
            this.deviceClass = deviceClass;
            this.deviceId = deviceId;
            this.eventCode = eventCode;
        }

        public Builder eventPersist(final boolean value) {
            this.eventPersist = value;
            return this;
        }

        public Builder sendClassMeters(final boolean value) {
            this.sendClassMeters = value;
            return this;
        }

        public Builder sendDeviceMeters(final boolean value) {
            this.sendDeviceMeters = value;
            return this;
        }

        public Builder sendDeviceStatus(final boolean value) {
            this.sendDeviceStatus = value;
            return this;
        }

        public Builder sendTransaction(final boolean value) {
            this.sendTransaction = value;
            return this;
        }

        public Builder sendUpdatableMeters(final boolean value) {
            this.sendUpdatableMeters = value;
            return this;
        }

        public EventHandlerDeviceEventSubscriptionImpl build() {
            return new EventHandlerDeviceEventSubscriptionImpl(this);
        }
    }
}
