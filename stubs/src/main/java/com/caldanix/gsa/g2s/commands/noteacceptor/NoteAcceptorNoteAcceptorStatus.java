// Stand-in for the maker's G2S library: the noteAcceptor.noteAcceptorStatus command.
package com.caldanix.gsa.g2s.commands.noteacceptor;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class NoteAcceptorNoteAcceptorStatus extends EgmResponse {

    public NoteAcceptorNoteAcceptorStatus(final G2sCommandDevice device) {
        super(device);
    }

    public NoteAcceptorNoteAcceptorStatus(final G2sMessage message) {
        super(message);
    }
}
