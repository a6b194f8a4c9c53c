// Stand-in for the maker's G2S library: one event an EGM device can report.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;

public interface EventHandlerSupportedEvent extends EventHandlerEventSubFilter {
    DeviceClass getDeviceClass();
    DeviceId getDeviceId();
    String getEventCode();
    String getEventText();
}
