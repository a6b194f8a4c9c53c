// Stand-in for the maker's G2S library: an event handler device with its profile and forced subscriptions.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceEventSubscription;
import com.caldanix.gsa.g2s.datamodel.bindings.eventhandler.EventHandlerDeviceProfile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import uber.prime.logger.LoggerProvider;

public class EventHandlerDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.EVENT_HANDLER;
    private final EventHandlerDeviceProfile profile = new EventHandlerDeviceProfile();

    public EventHandlerDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    public EventHandlerDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final Host host) {
        this(schemaVersion, logger, DeviceId.getInstance(host.getHostId()), host);
    }

    public EventHandlerDeviceProfile getProfile() {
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

    private final List<EventHandlerDeviceEventSubscription> forcedSubscriptions = new ArrayList<>();
    private boolean eventReportCombine;
    private int eventReportCombineCount;

    public void setConfigurationId(final int configurationId) {
        profile.setConfigurationId(configurationId);
    }

    public boolean isEventReportCombine() {
        return eventReportCombine;
    }

    public void setEventReportCombine(final boolean eventReportCombine) {
        this.eventReportCombine = eventReportCombine;
    }

    public int getEventReportCombineCount() {
        return eventReportCombineCount;
    }

    public void setEventReportCombineCount(final int eventReportCombineCount) {
        this.eventReportCombineCount = eventReportCombineCount;
    }

    public void addForcedSubscription(final EventHandlerDeviceEventSubscription subscription) {
        forcedSubscriptions.add(subscription);
    }

    public Collection<EventHandlerDeviceEventSubscription> getForcedSubscriptions() {
        return Collections.unmodifiableList(forcedSubscriptions);
    }

}
