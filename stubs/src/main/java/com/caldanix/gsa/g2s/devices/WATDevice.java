// Stand-in for the maker's G2S library: a wagering account transfer device with its profile.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.datamodel.bindings.wat.WatDeviceProfile;
import uber.prime.logger.LoggerProvider;

public class WATDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.WAT;
    private final WatDeviceProfile profile = new WatDeviceProfile();

    public WATDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    public WatDeviceProfile getProfile() {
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

}
