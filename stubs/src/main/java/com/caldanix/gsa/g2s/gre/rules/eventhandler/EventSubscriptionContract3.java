// Stand-in for the maker's G2S library: the event subscriptions in force on an EGM, kept up to date from the
// eventHandler commands seen in the transcript (setEventSub, clearEventSub, eventSubList).
package com.caldanix.gsa.g2s.gre.rules.eventhandler;

import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.communications.CommunicationsDescriptorList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventSubList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSupportedEvents;
import com.caldanix.gsa.g2s.commands.optionconfig.OptionConfigSetOptionChange;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.devices.AbstractEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EventSubscriptionContract3 {

    private static final String ALL = "G2S_all";

    private final G2SSchemaVersion schemaVersion;
    /** Key: eventCode|deviceClass|deviceId. */
    private final Map<String, EgmEventSubscription> subscriptions = new ConcurrentHashMap<>();

    public EventSubscriptionContract3(final G2SSchemaVersion schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return this.schemaVersion;
    }

    /** The descriptor list changes no subscription. */
    public void update(final CommunicationsDescriptorList command) {
        // subscriptions are kept by device; devices that disappear simply raise no more events
    }

    /** Supported events change no subscription. */
    public void update(final EventHandlerSupportedEvents command) {
        // nothing subscribed changes
    }

    /** Option changes change no subscription. */
    public void update(final OptionConfigSetOptionChange command) {
        // nothing subscribed changes
    }

    public void update(final EventHandlerSetEventSub command) {
        for (final Element element : elements(command, "eventHostSubscription")) {
            final EgmEventSubscription subscription = toSubscription(element);
            this.subscriptions.put(key(subscription.getEventCode(), subscription.getDeviceClass(), subscription.getDeviceId()),
                    subscription);
        }
    }

    /** An eventSubList states every subscription in force: it replaces what was known. */
    public void update(final EventHandlerEventSubList command) {
        this.subscriptions.clear();
        for (final Element element : elements(command, "eventHostSubscription")) {
            final EgmEventSubscription subscription = toSubscription(element);
            this.subscriptions.put(key(subscription.getEventCode(), subscription.getDeviceClass(), subscription.getDeviceId()),
                    subscription);
        }
    }

    public void update(final EventHandlerClearEventSub command) {
        for (final Element element : elements(command, "eventSelect")) {
            final String eventCode = attribute(element, "eventCode", ALL);
            final String deviceClass = attribute(element, "deviceClass", ALL);
            final int deviceId = Integer.parseInt(attribute(element, "deviceId", "-1"));
            this.subscriptions.values().removeIf(s -> (ALL.equals(eventCode) || s.getEventCode().equals(eventCode))
                    && (ALL.equals(deviceClass) || s.getDeviceClass().getFacet().equals(deviceClass))
                    && (deviceId == -1 || s.getDeviceId().getValue() == deviceId));
        }
    }

    /**
     * @return the subscription that covers the event of the device (the most specific one), or null when none does
     */
    public EgmEventSubscription getSubscription(final G2sDeviceIdentifier device, final AbstractEvent event) {
        return getSubscription(device, event.getEventCode());
    }

    public EgmEventSubscription getSubscription(final G2sDeviceIdentifier device, final String eventCode) {
        final String[] codes = {eventCode, ALL};
        for (final String code : codes) {
            EgmEventSubscription found = this.subscriptions.get(key(code, device.getDeviceClass(), device.getDeviceId()));
            if (found == null) {
                found = this.subscriptions.get(key(code, device.getDeviceClass(), DeviceId.ALL_DEVICES));
            }
            if (found == null) {
                found = this.subscriptions.get(key(code, DeviceClass.ALL, DeviceId.ALL_DEVICES));
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String key(final String eventCode, final DeviceClass deviceClass, final DeviceId deviceId) {
        return eventCode + "|" + deviceClass.getFacet() + "|" + deviceId.getValue();
    }

    private static EgmEventSubscription toSubscription(final Element element) {
        return new EgmEventSubscription(attribute(element, "eventCode", ALL),
                DeviceClass.getInstance(attribute(element, "deviceClass", ALL)),
                DeviceId.getInstance(attribute(element, "deviceId", "-1")),
                flag(element, "eventPersist"), flag(element, "sendClassMeters"), flag(element, "sendDeviceMeters"),
                flag(element, "sendDeviceStatus"), flag(element, "sendTransaction"), flag(element, "sendUpdatableMeters"));
    }

    private static boolean flag(final Element element, final String name) {
        return Boolean.parseBoolean(attribute(element, name, "false"));
    }

    private static String attribute(final Element element, final String name, final String defaultValue) {
        if (element.hasAttribute(name)) {
            return element.getAttribute(name);
        }
        for (int i = 0; i < element.getAttributes().getLength(); i++) {
            final Node attribute = element.getAttributes().item(i);
            if (name.equals(attribute.getLocalName())) {
                return attribute.getNodeValue();
            }
        }
        return defaultValue;
    }

    /** @return the elements with this local name in the command's XML. */
    private static List<Element> elements(final AbstractG2SCommand command, final String localName) {
        final List<Element> result = new ArrayList<>();
        final Document document = command.getDOM();
        final NodeList nodes = document.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }
}
