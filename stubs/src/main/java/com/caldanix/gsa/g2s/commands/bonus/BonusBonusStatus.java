// Stand-in for the maker's G2S library: the bonus.bonusStatus command.
package com.caldanix.gsa.g2s.commands.bonus;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class BonusBonusStatus extends EgmResponse {

    public BonusBonusStatus(final G2sCommandDevice device) {
        super(device);
    }

    public BonusBonusStatus(final G2sMessage message) {
        super(message);
    }

    /** @return the status attributes of this command. */
    public Status getStatus() {
        return readPayload(Status.class);
    }

    /** The status this command carries. */
    public interface Status {
        boolean isBonusActive();
    }
}
