// Stand-in for the maker's G2S library: the bonus.getBonusStatus command.
package com.caldanix.gsa.g2s.commands.bonus;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class BonusGetBonusStatus extends HostRequest {

    public BonusGetBonusStatus(final G2sCommandDevice device) {
        super(device);
    }

    public BonusGetBonusStatus(final G2sMessage message) {
        super(message);
    }
}
