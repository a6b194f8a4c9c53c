// Stand-in for the maker's G2S library: one note a note dispenser pays out.
package com.caldanix.gsa.g2s.datamodel.bindings.notedispenser;

import com.caldanix.gsa.g2s.core.types.G2sMoney;

public class NoteDispenserDeviceNoteData {
    private G2sMoney money;

    public NoteDispenserDeviceNoteData(final G2sMoney money) {
        this.money = money;
    }

    public G2sMoney getMoney() {
        return money;
    }

    @Override
    public String toString() {
        return "NoteDispenserDeviceNoteData( money=" + money + " )";
    }
}
