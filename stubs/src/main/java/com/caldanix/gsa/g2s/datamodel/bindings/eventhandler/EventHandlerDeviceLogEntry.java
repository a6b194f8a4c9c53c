// Stand-in for the maker's G2S library: one entry of an event handler log.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import java.util.Calendar;

public interface EventHandlerDeviceLogEntry {
    long getLogSequence();
    long getEventId();
    String getEventCode();
    G2sDeviceIdentifier getDevice();
    Calendar getEventDateTime();
    boolean isEventAck();
}
