// Stand-in for the maker's G2S library: the noteAcceptor.noteAcceptorProfile command.
package com.caldanix.gsa.g2s.commands.noteacceptor;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;
import com.caldanix.gsa.g2s.datamodel.bindings.noteacceptor.NoteAcceptorDeviceProfile;

public class NoteAcceptorNoteAcceptorProfile extends EgmResponse {

    public NoteAcceptorNoteAcceptorProfile(final G2sCommandDevice device) {
        super(device);
    }

    public NoteAcceptorNoteAcceptorProfile(final G2sMessage message) {
        super(message);
    }

    public NoteAcceptorDeviceProfile getProfile() {
        return readPayload(NoteAcceptorDeviceProfile.class);
    }
}
