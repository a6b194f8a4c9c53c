// Stand-in for the maker's G2S library: the gamePlay.getGameDenoms command.
package com.caldanix.gsa.g2s.commands.gameplay;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class GamePlayGetGameDenoms extends HostRequest {

    public GamePlayGetGameDenoms(final G2sCommandDevice device) {
        super(device);
    }

    public GamePlayGetGameDenoms(final G2sMessage message) {
        super(message);
    }
}
