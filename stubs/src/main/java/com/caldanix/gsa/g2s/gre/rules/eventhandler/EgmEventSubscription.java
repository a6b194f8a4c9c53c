// Stand-in for the maker's G2S library: one event subscription of a host, as the rules engine tracks it.
package com.caldanix.gsa.g2s.gre.rules.eventhandler;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

public final class EgmEventSubscription {

    private final String eventCode;
    private final DeviceClass deviceClass;
    private final DeviceId deviceId;
    private final boolean eventPersist;
    private final boolean sendClassMeters;
    private final boolean sendDeviceMeters;
    private final boolean sendDeviceStatus;
    private final boolean sendTransaction;
    private final boolean sendUpdatableMeters;

    public EgmEventSubscription(final String eventCode, final DeviceClass deviceClass, final DeviceId deviceId,
                                final boolean eventPersist, final boolean sendClassMeters, final boolean sendDeviceMeters,
                                final boolean sendDeviceStatus, final boolean sendTransaction,
                                final boolean sendUpdatableMeters) {
        this.eventCode = eventCode;
        this.deviceClass = deviceClass;
        this.deviceId = deviceId;
        this.eventPersist = eventPersist;
        this.sendClassMeters = sendClassMeters;
        this.sendDeviceMeters = sendDeviceMeters;
        this.sendDeviceStatus = sendDeviceStatus;
        this.sendTransaction = sendTransaction;
        this.sendUpdatableMeters = sendUpdatableMeters;
    }

    public String getEventCode() {
        return this.eventCode;
    }

    public DeviceClass getDeviceClass() {
        return this.deviceClass;
    }

    public DeviceId getDeviceId() {
        return this.deviceId;
    }

    public boolean isEventPersist() {
        return this.eventPersist;
    }

    public boolean isSendClassMeters() {
        return this.sendClassMeters;
    }

    public boolean isSendDeviceMeters() {
        return this.sendDeviceMeters;
    }

    public boolean isSendDeviceStatus() {
        return this.sendDeviceStatus;
    }

    public boolean isSendTransaction() {
        return this.sendTransaction;
    }

    public boolean isSendUpdatableMeters() {
        return this.sendUpdatableMeters;
    }

    @Override
    public String toString() {
        return "EgmEventSubscription(" + this.eventCode + ", " + this.deviceClass + "[" + this.deviceId + "], persist="
                + this.eventPersist + ")";
    }
}
