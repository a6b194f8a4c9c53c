// Stand-in for the maker's G2S library: the bonus.bonusAwardAck command.
package com.caldanix.gsa.g2s.commands.bonus;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class BonusBonusAwardAck extends EgmResponse {

    public BonusBonusAwardAck(final G2sCommandDevice device) {
        super(device);
    }

    public BonusBonusAwardAck(final G2sMessage message) {
        super(message);
    }
}
