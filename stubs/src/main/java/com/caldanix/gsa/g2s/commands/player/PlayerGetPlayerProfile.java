// Stand-in for the maker's G2S library: the player.getPlayerProfile command.
package com.caldanix.gsa.g2s.commands.player;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class PlayerGetPlayerProfile extends HostRequest {

    public PlayerGetPlayerProfile(final G2sCommandDevice device) {
        super(device);
    }

    public PlayerGetPlayerProfile(final G2sMessage message) {
        super(message);
    }
}
