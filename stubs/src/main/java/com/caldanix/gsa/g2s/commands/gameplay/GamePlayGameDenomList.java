// Stand-in for the maker's G2S library: the gamePlay.gameDenomList command.
package com.caldanix.gsa.g2s.commands.gameplay;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sGameDenom;

import java.util.ArrayList;
import java.util.List;

public class GamePlayGameDenomList extends EgmResponse {

    public GamePlayGameDenomList(final G2sCommandDevice device) {
        super(device);
    }

    public GamePlayGameDenomList(final G2sMessage message) {
        super(message);
    }

    public List<G2sGameDenom> getGameDenoms() {
        return readPayloads(G2sGameDenom.class, "gameDenom");
    }

    public List<G2sGameDenom> getActiveGameDenoms() {
        final List<G2sGameDenom> result = new ArrayList<>();
        for (final G2sGameDenom denom : getGameDenoms()) {
            if (denom.isActive()) {
                result.add(denom);
            }
        }
        return result;
    }
}
