// Stand-in for the maker's G2S library: the idReader.idReaderStatus command.
package com.caldanix.gsa.g2s.commands.idreader;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class IdReaderIdReaderStatus extends EgmResponse {

    public IdReaderIdReaderStatus(final G2sCommandDevice device) {
        super(device);
    }

    public IdReaderIdReaderStatus(final G2sMessage message) {
        super(message);
    }
}
