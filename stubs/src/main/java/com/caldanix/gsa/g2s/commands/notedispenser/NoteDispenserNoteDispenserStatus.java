// Stand-in for the maker's G2S library: the noteDispenser.noteDispenserStatus command.
package com.caldanix.gsa.g2s.commands.notedispenser;

import com.caldanix.gsa.g2s.commands.EgmResponse;
import com.caldanix.gsa.g2s.core.messages.G2sMessage;
import com.caldanix.gsa.g2s.core.types.G2sCommandDevice;

public class NoteDispenserNoteDispenserStatus extends EgmResponse {

    public NoteDispenserNoteDispenserStatus(final G2sCommandDevice device) {
        super(device);
    }

    public NoteDispenserNoteDispenserStatus(final G2sMessage message) {
        super(message);
    }
}
