// Stand-in for the maker's G2S library: the bonus.setBonusAward command.
package com.caldanix.gsa.g2s.commands.bonus;

import com.caldanix.gsa.g2s.commands.HostOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.bonus.SetBonusAwardToCreditMeter;

public class BonusSetBonusAward extends HostRequest implements HostOriginatingTransactionCommand {

    public BonusSetBonusAward(final G2sCommandDevice device) {
        super(device);
    }

    public BonusSetBonusAward(final G2sMessage message) {
        super(message);
    }

    public BonusSetBonusAward(final G2sCommandDevice device, final SetBonusAwardToCreditMeter award) {
        this(device);
        writePayload(award);
    }
}
