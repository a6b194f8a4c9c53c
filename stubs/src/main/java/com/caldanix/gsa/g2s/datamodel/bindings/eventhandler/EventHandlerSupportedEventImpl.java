// Stand-in for the maker's G2S library: one event an EGM device can report.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

public class EventHandlerSupportedEventImpl implements EventHandlerSupportedEvent {
    private DeviceClass deviceClass;
    private DeviceId deviceId;
    private String eventCode;
    private String eventText;

    public EventHandlerSupportedEventImpl(final DeviceClass deviceClass, final DeviceId deviceId, final String eventCode) {
        this(deviceClass, deviceId, eventCode, "");
    }

    public EventHandlerSupportedEventImpl(final DeviceClass deviceClass, final DeviceId deviceId, final String eventCode,
            final String eventText) {
        this.deviceClass = deviceClass;
        this.deviceId = deviceId;
        this.eventCode = eventCode;
        this.eventText = eventText;
    }

    @Override
    public G2sDeviceIdentifier getDevice() {
        return new DeviceIdentifierImpl(deviceClass, deviceId);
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

    public String getEventText() {
        return eventText;
    }

    @Override
    public String toString() {
        return "EventHandlerSupportedEventImpl( deviceClass=" + deviceClass + ", deviceId=" + deviceId + ", eventCode=" + eventCode + ", eventText=" + eventText + " )";
    }
}
