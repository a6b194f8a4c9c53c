// Stand-in for the maker's G2S library: one device and event code to clear or read subscriptions for.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;

public class EventHandlerEventSubFilterImpl implements EventHandlerEventSubFilter {
    private G2sDeviceIdentifier device;
    private String eventCode;

    public EventHandlerEventSubFilterImpl(final G2sDeviceIdentifier device, final String eventCode) {
        this.device = device;
        this.eventCode = eventCode;
    }

    public G2sDeviceIdentifier getDevice() {
        return device;
    }

    public String getEventCode() {
        return eventCode;
    }

    @Override
    public String toString() {
        return "EventHandlerEventSubFilterImpl( device=" + device + ", eventCode=" + eventCode + " )";
    }
}
