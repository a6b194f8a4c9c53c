// Stand-in for the maker's G2S library: the player.playerStatus command.
package com.caldanix.gsa.g2s.commands.player;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class PlayerPlayerStatus extends EgmResponse {

    public PlayerPlayerStatus(final G2sCommandDevice device) {
        super(device);
    }

    public PlayerPlayerStatus(final G2sMessage message) {
        super(message);
    }
}
