// Stand-in for the maker's G2S library: a printer device.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import uber.prime.logger.LoggerProvider;

public class PrinterDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.PRINTER;

    public PrinterDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

}
