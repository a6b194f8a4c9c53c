// Stand-in for the maker's G2S library: the host's running view of the EGM's devices, updated from the commands seen.
package com.caldanix.gsa.g2s.datamodel;

import com.caldanix.gsa.common.transcript2.types.TranscriptableMessageSelector;
import com.caldanix.gsa.g2s.commands.AbstractG2SCommand;
import com.caldanix.gsa.g2s.commands.eventhandler.EventHandlerEventReport;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.datamodel.bindings.G2sDeviceStatus;
import com.caldanix.gsa.g2s.devices.AbstractDevice;
import com.caldanix.gsa.g2s.devices.DeviceManager;
import com.caldanix.gsa.g2s.devices.DeviceStatusCommand;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HostDataModelImpl {
    private final G2SSchemaVersion schemaVersion;
    private DeviceManager deviceManager;
    private EventHandlerEventReport currentEventReport;
    private final Map<String, String> eventParams = new LinkedHashMap<>();
    private TranscriptableMessageSelector transcriptableMessageSelector;
    private Calendar stepStart;
    private AbstractG2SCommand lastCommand;

    public HostDataModelImpl(final G2SSchemaVersion schemaVersion, final DeviceManager deviceManager) {
        this.schemaVersion = schemaVersion;
        this.deviceManager = deviceManager;
    }

    public G2SSchemaVersion getSchemaVersion() {
        return schemaVersion;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void setDeviceManager(final DeviceManager deviceManager) {
        this.deviceManager = deviceManager;
    }

    public EventHandlerEventReport getCurrentEventReport() {
        return currentEventReport;
    }

    public void setCurrentEventReport(final EventHandlerEventReport currentEventReport) {
        this.currentEventReport = currentEventReport;
    }

    public Map<String, String> getEventParams() {
        return Collections.unmodifiableMap(eventParams);
    }

    public void setEventParams(final Map<String, String> params) {
        eventParams.clear();
        if (params != null) {
            eventParams.putAll(params);
        }
    }

    public TranscriptableMessageSelector getTranscriptableMessageSelector() {
        return transcriptableMessageSelector;
    }

    public void setTranscriptableMessageSelector(final TranscriptableMessageSelector selector) {
        this.transcriptableMessageSelector = selector;
    }

    public Calendar getStepStart() {
        return stepStart;
    }

    public void setStepStart(final Calendar stepStart) {
        this.stepStart = stepStart;
    }

    public AbstractG2SCommand getLastCommand() {
        return lastCommand;
    }

    /** Records the command; a command carrying a device status updates that device's enabled flags. */
    public void update(final AbstractG2SCommand command) {
        lastCommand = command;
        if (deviceManager == null || !(command instanceof DeviceStatusCommand) || command.getDevice() == null) {
            return;
        }
        final G2sDeviceStatus status = ((DeviceStatusCommand) command).getDeviceStatus();
        final AbstractDevice device = deviceManager.getDevice(command.getDevice());
        if (status != null && device != null) {
            device.setEgmEnabled(status.isEgmEnabled());
            device.setHostEnabled(status.isHostEnabled());
        }
    }
}
