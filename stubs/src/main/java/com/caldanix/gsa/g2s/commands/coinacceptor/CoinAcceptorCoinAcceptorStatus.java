// Stand-in for the maker's G2S library: the coinAcceptor.coinAcceptorStatus command.
package com.caldanix.gsa.g2s.commands.coinacceptor;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class CoinAcceptorCoinAcceptorStatus extends EgmResponse {

    public CoinAcceptorCoinAcceptorStatus(final G2sCommandDevice device) {
        super(device);
    }

    public CoinAcceptorCoinAcceptorStatus(final G2sMessage message) {
        super(message);
    }
}
