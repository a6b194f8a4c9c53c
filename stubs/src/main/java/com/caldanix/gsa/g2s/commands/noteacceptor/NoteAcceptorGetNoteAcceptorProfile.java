// Stand-in for the maker's G2S library: the noteAcceptor.getNoteAcceptorProfile command.
package com.caldanix.gsa.g2s.commands.noteacceptor;

import com.caldanix.gsa.g2s.commands.HostRequest;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class NoteAcceptorGetNoteAcceptorProfile extends HostRequest {

    public NoteAcceptorGetNoteAcceptorProfile(final G2sCommandDevice device) {
        super(device);
    }

    public NoteAcceptorGetNoteAcceptorProfile(final G2sMessage message) {
        super(message);
    }
}
