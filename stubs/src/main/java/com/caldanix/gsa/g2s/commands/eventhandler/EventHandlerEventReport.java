// Stand-in for the maker's G2S library: the eventHandler.eventReport command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;

public class EventHandlerEventReport extends EgmRequest {

    public EventHandlerEventReport(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerEventReport(final G2sMessage message) {
        super(message);
    }

    public String getEventCode() {
        return getAttribute("eventCode");
    }

    public EventHandlerDeviceEventReportPayload getEventReport() {
        return readPayload(EventHandlerDeviceEventReportPayload.class);
    }
}
