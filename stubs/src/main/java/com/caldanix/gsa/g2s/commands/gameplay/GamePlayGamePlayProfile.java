// Stand-in for the maker's G2S library: the gamePlay.gamePlayProfile command.
package com.caldanix.gsa.g2s.commands.gameplay;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.gameplay.GamePlayDeviceProfile;

public class GamePlayGamePlayProfile extends EgmResponse {

    public GamePlayGamePlayProfile(final G2sCommandDevice device) {
        super(device);
    }

    public GamePlayGamePlayProfile(final G2sMessage message) {
        super(message);
    }

    public GamePlayDeviceProfile getProfile() {
        return readPayload(GamePlayDeviceProfile.class);
    }
}
