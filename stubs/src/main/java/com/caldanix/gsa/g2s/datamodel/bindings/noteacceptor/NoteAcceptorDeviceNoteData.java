// Stand-in for the maker's G2S library: one note a note acceptor takes and whether it is active.
package com.caldanix.gsa.g2s.datamodel.bindings.noteacceptor;

import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.G2sMoney;

public class NoteAcceptorDeviceNoteData {
    private G2sMoney money;
    private boolean noteActive;

    public NoteAcceptorDeviceNoteData(final G2sMoney money, final boolean noteActive) {
        this.money = money;
        this.noteActive = noteActive;
    }

    /** The cashable value of the note in base units. */
    public G2sMeterValue getBaseCashableAmount() {
        return G2sMeterValue.getInstance(money.getDenomId().getValue());
    }

    public G2sMoney getMoney() {
        return money;
    }

    public void setMoney(final G2sMoney money) {
        this.money = money;
    }

    public boolean isNoteActive() {
        return noteActive;
    }

    public void setNoteActive(final boolean noteActive) {
        this.noteActive = noteActive;
    }

    @Override
    public String toString() {
        return "NoteAcceptorDeviceNoteData( money=" + money + ", noteActive=" + noteActive + " )";
    }
}
