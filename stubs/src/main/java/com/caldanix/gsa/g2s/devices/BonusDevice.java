// Stand-in for the maker's G2S library: a bonus device with its status.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.Host;
import uber.prime.logger.LoggerProvider;

public class BonusDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.BONUS;

    public BonusDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    private final Status status = new Status();

    public Status getStatus() {
        return status;
    }

    /** The bonus status the device keeps. */
    public static class Status {
        private boolean bonusActive;

        public boolean isBonusActive() {
            return bonusActive;
        }

        public void setBonusActive(final boolean bonusActive) {
            this.bonusActive = bonusActive;
        }

        @Override
        public String toString() {
            return "BonusStatus( bonusActive=" + bonusActive + " )";
        }
    }

}
