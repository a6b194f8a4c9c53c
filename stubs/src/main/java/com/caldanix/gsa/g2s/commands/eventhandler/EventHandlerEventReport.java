// Stand-in for the maker's G2S library: the eventHandler.eventReport command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventReportPayload;
import java.util.Map;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EventHandlerEventReport extends EgmRequest {
    /** The G2S list/item paths of the parts sent with an event, and the payload's names for them. */
    private static final Map<String, String> PARTS = Map.of("deviceList/statusInfo", "statusInfo",
            "meterList/meterInfo", "meterInfo", "transactionList/transactionInfo", "transactionLogInfo");

    public EventHandlerEventReport(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerEventReport(final G2sMessage message) {
        super(message);
    }

    public String getEventCode() {
        return getAttribute("eventCode");
    }

    /** The event; each G2S meterInfo is read as a payload meterInfo holding it, each other part under its payload name. */
    public EventHandlerDeviceEventReportPayload getEventReport() {
        final Element report = (Element) commandElement().cloneNode(false);
        for (final Element list : getChildElements(null)) {
            for (Node item = list.getFirstChild(); item != null; item = item.getNextSibling()) {
                final String part = PARTS.get(list.getLocalName() + "/" + item.getLocalName());
                if ("meterInfo".equals(part)) {
                    report.appendChild(report.getOwnerDocument().createElementNS(item.getNamespaceURI(), part))
                            .appendChild(item.cloneNode(true));
                } else if (part != null) {
                    report.appendChild(report.getOwnerDocument().renameNode(item.cloneNode(true), item.getNamespaceURI(), part));
                }
            }
        }
        return payloadOf(EventHandlerDeviceEventReportPayload.class, report);
    }
}
