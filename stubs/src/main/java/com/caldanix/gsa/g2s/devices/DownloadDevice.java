// Stand-in for the maker's G2S library: a download device.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import uber.prime.logger.LoggerProvider;

public class DownloadDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.DOWNLOAD;

    public DownloadDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

}
