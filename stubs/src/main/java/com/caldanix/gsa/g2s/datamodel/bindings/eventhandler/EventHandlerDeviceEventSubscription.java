// Stand-in for the maker's G2S library: one event subscription of an event handler device.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

public interface EventHandlerDeviceEventSubscription extends EventHandlerEventSubFilter {
    G2sDeviceIdentifier getDevice();
    DeviceClass getDeviceClass();
    DeviceId getDeviceId();
    String getEventCode();
    boolean isForcePersist();
    boolean isForceDeviceStatus();
    boolean isEventPersist();
    boolean isSendClassMeters();
    boolean isSendDeviceMeters();
    boolean isSendDeviceStatus();
    boolean isSendTransaction();
    boolean isSendUpdatableMeters();
}
