/*
 * Drives an event subscription contract through the three commands that change it: a setEventSub
 * built in code, an eventSubList written as raw XML, and a clearEventSub built in code. Every
 * command passes through readBack, which parses its XML and rebuilds the command with the command
 * factory. The contract therefore sees what a receiver would parse, not the object as built. After
 * each update the test asserts which cabinet subscriptions the contract holds and their send
 * flags.
 */
package com.caldanix.cvt.testcases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.caldanix.cvt.gsa.g2s.commands.communications.CvtG2sCommandFactory;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerClearEventSub;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventSubList;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerSetEventSub;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.messages.G2SMessageFactory;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscriptionImpl;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerEventSubFilterImpl;
import com.caldanix.gsa.g2s.gre.rules.eventhandler.EventSubscriptionContract3;

import java.util.List;

import org.junit.jupiter.api.Test;

/** CVT's setEventSub and an EGM's eventSubList, read back from their G2S XML, keep the subscription contract. */
class EventSubscriptionContractTest {

    /**
     * Default schema version, used both to build the contract and to parse every message.
     */
    private static final G2SSchemaVersion SCHEMA = G2SSchemaVersion.getDefault();
    /**
     * Both devices have device id 1, matching the deviceId 1 in the XML; CABINET is the key under
     * which subscriptions are looked up.
     */
    private static final G2sCommandDevice EVENT_HANDLER = device(DeviceClass.EVENT_HANDLER);
    private static final G2sCommandDevice CABINET = device(DeviceClass.CABINET);

    @Test
    void setEventSubThenEventSubListThenClearEventSub() throws Exception {
        final EventSubscriptionContract3 contract = new EventSubscriptionContract3(SCHEMA);
        // A setEventSub for cabinet device 1 and event code G2S_CBE101 with sendDeviceStatus true.
        // It is serialised and parsed back before the cast.
        contract.update((EventHandlerSetEventSub) readBack(new EventHandlerSetEventSub(EVENT_HANDLER, List.of(
                new EventHandlerDeviceEventSubscriptionImpl.Builder(DeviceClass.CABINET, DeviceId.getInstance(1),
                        "G2S_CBE101").sendDeviceStatus(true).build())).toXML().getContent()));
        assertTrue(contract.getSubscription(CABINET, "G2S_CBE101").isSendDeviceStatus());

        // A response message whose eventSubList holds only G2S_CBE102, with sendDeviceMeters true.
        final EventHandlerEventSubList list = (EventHandlerEventSubList) readBack("<g2s:g2sMessage xmlns:g2s=\"" + SCHEMA.getBaseNamespaceURI()
                + "\"><g2s:g2sBody g2s:hostId=\"1\" g2s:egmId=\"EGM_1\" g2s:dateTimeSent=\"2026-01-01T00:00:00Z\">"
                + "<g2s:eventHandler g2s:deviceId=\"1\" g2s:dateTime=\"2026-01-01T00:00:00Z\" g2s:commandId=\"2\""
                + " g2s:sessionType=\"G2S_response\" g2s:sessionId=\"1\"><g2s:eventSubList><g2s:eventHostSubscription g2s:eventCode=\"G2S_CBE102\""
                + " g2s:deviceClass=\"G2S_cabinet\" g2s:deviceId=\"1\" g2s:sendDeviceMeters=\"true\"/></g2s:eventSubList>"
                + "</g2s:eventHandler></g2s:g2sBody></g2s:g2sMessage>");
        assertEquals("G2S_CBE102", list.getEventSubscriptions().get(0).getEventCode());
        // After the list update G2S_CBE101 is gone, so the list replaces the contract's
        // subscriptions rather than adding to them. A flag the list omits, sendDeviceStatus, reads
        // as false.
        contract.update(list);
        assertNull(contract.getSubscription(CABINET, "G2S_CBE101"));
        assertTrue(contract.getSubscription(CABINET, "G2S_CBE102").isSendDeviceMeters());
        assertFalse(contract.getSubscription(CABINET, "G2S_CBE102").isSendDeviceStatus());

        // A clearEventSub whose filter names cabinet device 1 and G2S_CBE102 removes that last
        // subscription.
        contract.update((EventHandlerClearEventSub) readBack(new EventHandlerClearEventSub(EVENT_HANDLER,
                List.of(new EventHandlerEventSubFilterImpl(CABINET, "G2S_CBE102"))).toXML().getContent()));
        assertNull(contract.getSubscription(CABINET, "G2S_CBE102"));
    }

    private static AbstractG2SCommand readBack(final String xml) throws Exception {
        // Parses the full message text with the schema, then has the command factory build the
        // command it carries; callers cast the result to the type they expect.
        return new CvtG2sCommandFactory(SCHEMA).newInstance(G2SMessageFactory.getInstance(xml, SCHEMA));
    }

    private static G2sCommandDevice device(final DeviceClass deviceClass) {
        // Minimal device stub: only the device class varies, and the id is always 1.
        return new G2sCommandDevice() {
            @Override
            public DeviceClass getDeviceClass() {
                return deviceClass;
            }

            @Override
            public DeviceId getDeviceId() {
                return DeviceId.getInstance(1);
            }
        };
    }
}
