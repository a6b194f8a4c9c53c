// Stand-in for the maker's G2S library: the bonus.getBonusProfile command.
package com.caldanix.gsa.g2s.commands.bonus;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class BonusGetBonusProfile extends HostRequest {

    public BonusGetBonusProfile(final G2sCommandDevice device) {
        super(device);
    }

    public BonusGetBonusProfile(final G2sMessage message) {
        super(message);
    }
}
