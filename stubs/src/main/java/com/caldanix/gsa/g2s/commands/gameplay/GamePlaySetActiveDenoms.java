// Stand-in for the maker's G2S library: the gamePlay.setActiveDenoms command.
package com.caldanix.gsa.g2s.commands.gameplay;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.core.types.G2sDenomId;

import java.util.List;

public class GamePlaySetActiveDenoms extends HostRequest {

    public GamePlaySetActiveDenoms(final G2sCommandDevice device) {
        super(device);
    }

    public GamePlaySetActiveDenoms(final G2sMessage message) {
        super(message);
    }

    public GamePlaySetActiveDenoms(final G2sCommandDevice device, final List<G2sDenomId> activeDenoms) {
        this(device);
        for (final G2sDenomId denomId : activeDenoms) {
            setChildAttribute(addChildElement("activeDenom"), "denomId", denomId.getValue());
        }
    }
}
