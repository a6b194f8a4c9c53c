/*
 * The test builds two waitForEvent notifications that share an event code and target device id but
 * differ in target device class. It then checks that T3.getWaitForEvent returns the message whose
 * target class matches the requested device, not just the first one in transcript order.
 */
package com.caldanix.cvt.testcases.implementations.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.caldanix.cvt.core.types.tcd.EventCode;
import com.caldanix.gsa.common.transcript2.types.MessageIdType;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessage;
import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageImpl;
import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

import java.util.List;

import org.junit.jupiter.api.Test;

import uber.prime.types.XmlContent;

/** A step's transcript finds the waitForEvent of the device that was asked for. */
class T3Test {

    @Test
    void waitForEventIsFoundForItsTargetDevice() {
        final TranscriptableMessage cabinet = waitForEvent(1, "G2S_cabinet", 1);
        final TranscriptableMessage noteAcceptor = waitForEvent(2, "G2S_noteAcceptor", 1);
        // The T3 has no step and is filled through an instance initializer, with the cabinet
        // message first.
        final T3 t3 = new T3(T3.class, "t3", null) {
            {
                addAll(List.of(cabinet, noteAcceptor));
            }
        };
        // The note acceptor message comes second, so finding it shows that the search matches by
        // device class and not by position.
        assertEquals(noteAcceptor, t3.getWaitForEvent(new DeviceIdentifierImpl(DeviceClass.NOTE_ACCEPTOR,
                DeviceId.getInstance(1)), new EventCode("G2S_CBE101")));
        // Both messages match the event code, so only the cabinet class separates this one from
        // the other.
        assertEquals(cabinet, t3.getWaitForEvent(new DeviceIdentifierImpl(DeviceClass.CABINET, DeviceId.getInstance(1)),
                new EventCode("G2S_CBE101")));
    }

    /**
     * The id is used as message id, commandId and sessionId. The target class is written as a
     * G2S_-prefixed name, while lookups pass DeviceClass values.
     */
    private static TranscriptableMessage waitForEvent(final long id, final String targetClass, final int targetId) {
        final String content = "<g2s:g2sMessage xmlns:g2s=\"" + G2SSchemaVersion.G2S_NAMESPACE_URI + "\"><g2s:g2sBody"
                + " g2s:hostId=\"1\" g2s:egmId=\"EGM_1\" g2s:dateTimeSent=\"2026-01-01T00:00:00Z\"><g2s:communications"
                + " g2s:deviceId=\"1\" g2s:dateTime=\"2026-01-01T00:00:00Z\" g2s:commandId=\"" + id + "\""
                + " g2s:sessionType=\"G2S_notification\" g2s:sessionId=\"" + id + "\"><g2s:waitForEvent"
                + " target-device-class=\"" + targetClass + "\" target-device-id=\"" + targetId + "\""
                + " event-code=\"G2S_CBE101\" outcome=\"RECEIVED\"/></g2s:communications></g2s:g2sBody></g2s:g2sMessage>";
        return new TranscriptableMessageImpl(new MessageIdType(id), new XmlContent(content),
                TranscriptableMessage.Transcript2MessageEnd.CLIENT, false, "", false);
    }
}
