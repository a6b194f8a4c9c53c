// Stand-in for the maker's G2S library: one device whose meters are subscribed to or asked for.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.DeviceIdentifierImpl;

public class G2sMeterSubscriptionImpl implements G2sMeterSubscription {
    private final G2sDeviceIdentifier device;
    private final boolean includeMeterDefinitions;

    public G2sMeterSubscriptionImpl(final G2sDeviceIdentifier device, final boolean includeMeterDefinitions) {
        this.device = new DeviceIdentifierImpl(device);
        this.includeMeterDefinitions = includeMeterDefinitions;
    }

    public G2sMeterSubscriptionImpl(final DeviceClass deviceClass, final DeviceId deviceId, final boolean includeMeterDefinitions) {
        this(new DeviceIdentifierImpl(deviceClass, deviceId), includeMeterDefinitions);
    }

    @Override
    public G2sDeviceIdentifier getDevice() {
        return device;
    }

    @Override
    public boolean isIncludeMeterDefinitions() {
        return includeMeterDefinitions;
    }

    @Override
    public String toString() {
        return "MeterSubscription( device=" + device.toDisplayable() + ", definitions=" + includeMeterDefinitions + " )";
    }
}
