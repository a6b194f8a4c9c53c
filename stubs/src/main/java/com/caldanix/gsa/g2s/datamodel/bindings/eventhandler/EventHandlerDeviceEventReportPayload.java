// Stand-in for the maker's G2S library: the content of an eventReport: event, device and the status, meters and logs sent with it.
package com.caldanix.gsa.g2s.datamodel.bindings.eventhandler;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;
import java.util.Calendar;
import java.util.Collection;
import org.w3c.dom.Element;

public interface EventHandlerDeviceEventReportPayload {
    long getEventId();
    String getEventCode();
    String getEventText();
    Calendar getEventDateTime();
    G2sDeviceIdentifier getDevice();
    long getTransactionId();
    Collection<? extends DeviceStatusInfo> getStatusInfo();
    Collection<? extends DeviceMeters> getMeterInfo();
    Collection<? extends DeviceTransactionLogEntry> getTransactionLogInfo();

    /** One device status element sent with the event. */
    interface DeviceStatusInfo {
        G2sDeviceIdentifier getDevice();

        DeviceClass getDeviceClass();

        Element getStatusElement();
    }

    /** The meters sent with the event. */
    interface DeviceMeters {
        Element getMetersElement();

        Collection<? extends MeterInfo> getMeterInfo();
    }

    /** One transaction log element sent with the event. */
    interface DeviceTransactionLogEntry {
        G2sDeviceIdentifier getDevice();

        DeviceClass getDeviceClass();

        Element getLogInfoElement();
    }

    /** A part of the event report that cannot be read. */
    class EventHandlerDeviceEventReportPayloadException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public EventHandlerDeviceEventReportPayloadException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }
}
