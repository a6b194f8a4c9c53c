// Stand-in for the maker's G2S library: the bonus.bonusActivity command.
package com.caldanix.gsa.g2s.commands.bonus;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class BonusBonusActivity extends HostRequest {

    public BonusBonusActivity(final G2sCommandDevice device) {
        super(device);
    }

    public BonusBonusActivity(final G2sMessage message) {
        super(message);
    }

    public BonusBonusActivity(final G2sCommandDevice device, final boolean bonusActive) {
        this(device);
        setAttribute("bonusActive", bonusActive);
    }
}
