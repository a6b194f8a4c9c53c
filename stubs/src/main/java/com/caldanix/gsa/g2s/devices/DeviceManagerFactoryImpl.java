// Stand-in for the maker's G2S library: makes a device manager for a schema version.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;

public final class DeviceManagerFactoryImpl {
    private DeviceManagerFactoryImpl() {
    }

    public static DeviceManagerFactoryImpl newInstance() {
        return new DeviceManagerFactoryImpl();
    }

    public DeviceManager getDeviceManager(final G2SSchemaVersion schemaVersion) {
        return new DeviceManager(schemaVersion);
    }
}
