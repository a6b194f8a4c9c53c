// Stand-in for the maker's G2S library: the noteAcceptor.getNoteAcceptorStatus command.
package com.caldanix.gsa.g2s.commands.noteacceptor;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class NoteAcceptorGetNoteAcceptorStatus extends HostRequest {

    public NoteAcceptorGetNoteAcceptorStatus(final G2sCommandDevice device) {
        super(device);
    }

    public NoteAcceptorGetNoteAcceptorStatus(final G2sMessage message) {
        super(message);
    }
}
