// Stand-in for the maker's G2S library: the bonus.commitBonus command.
package com.caldanix.gsa.g2s.commands.bonus;

import com.caldanix.gsa.g2s.commands.EgmOriginatingTransactionCommand;
import com.caldanix.gsa.g2s.commands.EgmRequest;
import com.caldanix.gsa.g2s.core.enums.G2SBonusException;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class BonusCommitBonus extends EgmRequest implements EgmOriginatingTransactionCommand {

    public BonusCommitBonus(final G2sCommandDevice device) {
        super(device);
    }

    public BonusCommitBonus(final G2sMessage message) {
        super(message);
    }

    public CommitBonus getCommitBonus() {
        return readPayload(CommitBonus.class);
    }

    /** The CommitBonus this command carries. */
    public interface CommitBonus {
        long getBonusId();
        G2SBonusException getBonusException();
    }
}
