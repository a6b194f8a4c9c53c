// Stand-in for the maker's G2S library: the idReader.getIdReaderProfile command.
package com.caldanix.gsa.g2s.commands.idreader;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class IdReaderGetIdReaderProfile extends HostRequest {

    public IdReaderGetIdReaderProfile(final G2sCommandDevice device) {
        super(device);
    }

    public IdReaderGetIdReaderProfile(final G2sMessage message) {
        super(message);
    }
}
