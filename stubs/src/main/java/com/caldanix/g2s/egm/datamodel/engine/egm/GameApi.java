// Plain stand-in for the maker's SmartEGM EGM engine: the player-side actions a test can make the EGM perform.
package com.caldanix.g2s.egm.datamodel.engine.egm;

import com.caldanix.gsa.g2s.core.enums.KeyOffType;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sMoney;

public interface GameApi {
    ApiResult cabinetEvent(DeviceId cabinetId, CabinetEvent event);

    ApiResult keyedOff(KeyOffType keyOffType);

    ApiResult dispenseNotes(DeviceId dispenserId, G2sMoney money, CreditType creditType, int count, boolean wait);

    ApiResult insertNote(DeviceId acceptorId, G2sMoney money, NoteAction action);

    enum CabinetEvent {
        EXIT_OPERATOR_MENU,
        CABINET_FAULTS_CLEARED
    }

    enum CreditType {
        CASHABLE,
        PROMO,
        NON_CASHABLE
    }

    enum NoteAction {
        DROP,
        RETURN
    }

    /** What an action did. */
    final class ApiResult {
        private final boolean error;
        private final String message;

        public ApiResult(final boolean error, final String message) {
            this.error = error;
            this.message = message;
        }

        public boolean isError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return "ApiResult( error=" + error + ", message=" + message + " )";
        }
    }
}
