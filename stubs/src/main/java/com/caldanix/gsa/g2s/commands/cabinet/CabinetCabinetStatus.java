// Stand-in for the maker's G2S library: the cabinet.cabinetStatus command.
package com.caldanix.gsa.g2s.commands.cabinet;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetDeviceStatus;

import org.w3c.dom.Element;

public class CabinetCabinetStatus extends EgmResponse {

    public CabinetCabinetStatus(final G2sCommandDevice device) {
        super(device);
    }

    public CabinetCabinetStatus(final G2sMessage message) {
        super(message);
    }

    /** @return the status attributes of this command. */
    public Status getStatus() {
        return readPayload(Status.class);
    }

    /** The status this command carries. */
    public interface Status extends CabinetDeviceStatus {
        boolean isEnableMoneyIn();
        boolean isEnableMoneyOut();
        boolean isEnableGamePlay();
    }

    /** A cabinet status element (for example from an event report) read as a cabinet device status. */
    public static final class CabinetDeviceStatusImpl implements CabinetDeviceStatus {
        private final Status status;

        public CabinetDeviceStatusImpl(final Element statusElement) {
            this.status = payloadOf(Status.class, statusElement);
        }

        public boolean isEnableMoneyOut() {
            return status.isEnableMoneyOut();
        }

        @Override
        public com.caldanix.gsa.g2s.core.enums.EgmState getEgmState() {
            return status.getEgmState();
        }

        @Override
        public com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier getLockedDevice() {
            return status.getLockedDevice();
        }

        @Override
        public boolean isEgmEnabled() {
            return status.isEgmEnabled();
        }

        @Override
        public boolean isHostEnabled() {
            return status.isHostEnabled();
        }
    }
}
