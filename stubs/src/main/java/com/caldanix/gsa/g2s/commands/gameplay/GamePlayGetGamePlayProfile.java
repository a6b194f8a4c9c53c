// Stand-in for the maker's G2S library: the gamePlay.getGamePlayProfile command.
package com.caldanix.gsa.g2s.commands.gameplay;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class GamePlayGetGamePlayProfile extends HostRequest {

    public GamePlayGetGamePlayProfile(final G2sCommandDevice device) {
        super(device);
    }

    public GamePlayGetGamePlayProfile(final G2sMessage message) {
        super(message);
    }
}
