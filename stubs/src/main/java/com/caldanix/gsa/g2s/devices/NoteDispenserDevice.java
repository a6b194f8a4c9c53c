// Stand-in for the maker's G2S library: a note dispenser device with its profile and notes.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sMoney;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.datamodel.bindings.notedispenser.NoteDispenserDeviceNoteData;
import com.caldanix.gsa.g2s.datamodel.bindings.notedispenser.NoteDispenserDeviceProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import uber.prime.logger.LoggerProvider;

public class NoteDispenserDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.NOTE_DISPENSER;
    private final NoteDispenserDeviceProfile profile = new NoteDispenserDeviceProfile();

    public NoteDispenserDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    public NoteDispenserDeviceProfile getProfile() {
        return profile;
    }

    @Override
    public Object getProfileBean() {
        return profile;
    }

    @Override
    public boolean isRequiredForPlay() {
        return profile.isRequiredForPlay();
    }

    private final List<NoteDispenserDeviceNoteData> noteData = new ArrayList<>();

    public void addNote(final G2sMoney money) {
        noteData.add(new NoteDispenserDeviceNoteData(money));
    }

    public Collection<NoteDispenserDeviceNoteData> getNoteData() {
        return Collections.unmodifiableList(noteData);
    }

}
