// Stand-in for the maker's G2S library: a note acceptor device with its profile and notes.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sMoney;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.datamodel.bindings.noteacceptor.NoteAcceptorDeviceNoteData;
import com.caldanix.gsa.g2s.datamodel.bindings.noteacceptor.NoteAcceptorDeviceProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import uber.prime.logger.LoggerProvider;

public class NoteAcceptorDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.NOTE_ACCEPTOR;
    private final NoteAcceptorDeviceProfile profile = new NoteAcceptorDeviceProfile();

    public NoteAcceptorDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    public NoteAcceptorDeviceProfile getProfile() {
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

    private final List<NoteAcceptorDeviceNoteData> noteData = new ArrayList<>();

    public void addNote(final G2sMoney money) {
        noteData.add(new NoteAcceptorDeviceNoteData(money, true));
    }

    public Collection<NoteAcceptorDeviceNoteData> getNoteData() {
        return Collections.unmodifiableList(noteData);
    }

}
