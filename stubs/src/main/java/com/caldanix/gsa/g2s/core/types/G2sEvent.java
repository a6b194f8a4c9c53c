// Stand-in for the maker's G2S library: an event code a schema version defines, with its text.
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;

public final class G2sEvent {

    private final String eventCode;
    private final DeviceClass deviceClass;
    private final String eventText;

    public G2sEvent(final String eventCode, final DeviceClass deviceClass, final String eventText) {
        this.eventCode = eventCode;
        this.deviceClass = deviceClass;
        this.eventText = eventText;
    }

    public String getEventCode() {
        return this.eventCode;
    }

    public DeviceClass getDeviceClass() {
        return this.deviceClass;
    }

    public String getEventText() {
        return this.eventText;
    }

    @Override
    public String toString() {
        return this.eventCode + " [" + this.eventText + "]";
    }
}
