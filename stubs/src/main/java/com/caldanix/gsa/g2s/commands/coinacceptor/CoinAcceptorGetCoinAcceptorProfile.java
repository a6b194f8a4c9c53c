// Stand-in for the maker's G2S library: the coinAcceptor.getCoinAcceptorProfile command.
package com.caldanix.gsa.g2s.commands.coinacceptor;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CoinAcceptorGetCoinAcceptorProfile extends HostRequest {

    public CoinAcceptorGetCoinAcceptorProfile(final G2sCommandDevice device) {
        super(device);
    }

    public CoinAcceptorGetCoinAcceptorProfile(final G2sMessage message) {
        super(message);
    }
}
