// Stand-in for the maker's G2S library: an event subscription for one device and event code; every flag is off unless overridden.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

public abstract class EventHandlerDeviceEventSubscriptionSkeleton implements EventHandlerDeviceEventSubscription {
    private final G2sDeviceIdentifier device;
    private final String eventCode;

    protected EventHandlerDeviceEventSubscriptionSkeleton(final DeviceClass deviceClass, final DeviceId deviceId, final String eventCode) {
        this(new DeviceIdentifierImpl(deviceClass, deviceId), eventCode);
    }

    protected EventHandlerDeviceEventSubscriptionSkeleton(final G2sDeviceIdentifier device, final String eventCode) {
        this.device = device;
        this.eventCode = eventCode;
    }

    @Override
    public G2sDeviceIdentifier getDevice() {
        return device;
    }

    @Override
    public DeviceClass getDeviceClass() {
        return device.getDeviceClass();
    }

    @Override
    public DeviceId getDeviceId() {
        return device.getDeviceId();
    }

    @Override
    public String getEventCode() {
        return eventCode;
    }

    @Override
    public boolean isForcePersist() {
        return false;
    }

    @Override
    public boolean isForceDeviceStatus() {
        return false;
    }

    @Override
    public boolean isEventPersist() {
        return false;
    }

    @Override
    public boolean isSendClassMeters() {
        return false;
    }

    @Override
    public boolean isSendDeviceMeters() {
        return false;
    }

    @Override
    public boolean isSendDeviceStatus() {
        return false;
    }

    @Override
    public boolean isSendTransaction() {
        return false;
    }

    @Override
    public boolean isSendUpdatableMeters() {
        return false;
    }

    @Override
    public String toString() {
        return "EventSubscription( device=" + device.toDisplayable() + ", eventCode=" + eventCode + ", persist="
                + isEventPersist() + ", classMeters=" + isSendClassMeters() + ", deviceMeters=" + isSendDeviceMeters()
                + ", status=" + isSendDeviceStatus() + ", transaction=" + isSendTransaction() + ", updatableMeters="
                + isSendUpdatableMeters() + " )";
    }
}
