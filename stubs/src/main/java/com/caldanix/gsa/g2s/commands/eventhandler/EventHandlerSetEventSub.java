// Stand-in for the maker's G2S library: the eventHandler.setEventSub command.
package com.caldanix.gsa.g2s.commands.eventhandler;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscription;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Element;

public class EventHandlerSetEventSub extends HostRequest {

    public EventHandlerSetEventSub(final G2sCommandDevice device) {
        super(device);
    }

    public EventHandlerSetEventSub(final G2sMessage message) {
        super(message);
    }

    public EventHandlerSetEventSub(final G2sCommandDevice device, final Collection<? extends EventHandlerDeviceEventSubscription> subscriptions) {
        this(device);
        for (final EventHandlerDeviceEventSubscription subscription : subscriptions) {
            addPayload("eventHostSubscription", subscription);
        }
        // the force flags belong to G2S forcedSubscription, not to a host's eventHostSubscription
        for (final Element element : getChildElements("eventHostSubscription")) {
            element.removeAttribute("forcePersist");
            element.removeAttribute("forceDeviceStatus");
        }
    }

    public List<EventHandlerDeviceEventSubscription> getEventSubscriptions() {
        return readPayloads(EventHandlerDeviceEventSubscription.class, "eventHostSubscription");
    }
}
