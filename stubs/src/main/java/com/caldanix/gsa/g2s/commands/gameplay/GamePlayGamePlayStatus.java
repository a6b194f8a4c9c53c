// Stand-in for the maker's G2S library: the gamePlay.gamePlayStatus command.
package com.caldanix.gsa.g2s.commands.gameplay;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class GamePlayGamePlayStatus extends EgmResponse {

    public GamePlayGamePlayStatus(final G2sCommandDevice device) {
        super(device);
    }

    public GamePlayGamePlayStatus(final G2sMessage message) {
        super(message);
    }

    /** @return the status attributes of this command. */
    public Status getStatus() {
        return readPayload(Status.class);
    }

    /** The status this command carries. */
    public interface Status {
        boolean isEgmEnabled();
        boolean isHostEnabled();
    }
}
