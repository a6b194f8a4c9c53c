// Stand-in for the maker's G2S library: a cabinet device with its profile and status.
package com.caldanix.gsa.g2s.devices;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.enums.EgmState;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.core.types.Host;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetDeviceProfile;
import com.caldanix.gsa.g2s.datamodel.bindings.cabinet.CabinetDeviceStatus;
import uber.prime.logger.LoggerProvider;

public class CabinetDevice extends AbstractDevice {
    public static final DeviceClass DEVICE_CLASS = DeviceClass.CABINET;
    private final CabinetDeviceProfile profile = new CabinetDeviceProfile();

    public CabinetDevice(final G2SSchemaVersion schemaVersion, final LoggerProvider logger, final DeviceId deviceId, final Host host) {
        super(schemaVersion, logger, DEVICE_CLASS, deviceId, host);
    }

    public CabinetDeviceProfile getProfile() {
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

    private final Status status = new Status();
    private G2sMeterValue cashableCreditMeter = G2sMeterValue.getInstance(0L);

    public Status getStatus() {
        return status;
    }

    public G2sMeterValue getCashableCreditMeter() {
        return cashableCreditMeter;
    }

    public void setCashableCreditMeter(final G2sMeterValue cashableCreditMeter) {
        this.cashableCreditMeter = cashableCreditMeter;
    }

    /** The cabinet status the device keeps. */
    public class Status implements CabinetDeviceStatus {
        private boolean enableGamePlay;
        private boolean enableMoneyIn;
        private boolean enableMoneyOut;
        private EgmState egmState;
        private G2sDeviceIdentifier lockedDevice;

        public boolean isEnableGamePlay() {
            return enableGamePlay;
        }

        public void setEnableGamePlay(final boolean enableGamePlay) {
            this.enableGamePlay = enableGamePlay;
        }

        public boolean isEnableMoneyIn() {
            return enableMoneyIn;
        }

        public void setEnableMoneyIn(final boolean enableMoneyIn) {
            this.enableMoneyIn = enableMoneyIn;
        }

        public boolean isEnableMoneyOut() {
            return enableMoneyOut;
        }

        public void setEnableMoneyOut(final boolean enableMoneyOut) {
            this.enableMoneyOut = enableMoneyOut;
        }

        @Override
        public boolean isEgmEnabled() {
            return CabinetDevice.this.isEgmEnabled();
        }

        @Override
        public boolean isHostEnabled() {
            return CabinetDevice.this.isHostEnabled();
        }

        @Override
        public EgmState getEgmState() {
            return egmState;
        }

        public void setEgmState(final EgmState egmState) {
            this.egmState = egmState;
        }

        @Override
        public G2sDeviceIdentifier getLockedDevice() {
            return lockedDevice;
        }

        public void setLockedDevice(final G2sDeviceIdentifier lockedDevice) {
            this.lockedDevice = lockedDevice;
        }

        @Override
        public String toString() {
            return "CabinetStatus( egmState=" + egmState + ", gamePlay=" + enableGamePlay + ", moneyIn=" + enableMoneyIn
                    + ", moneyOut=" + enableMoneyOut + ", lockedDevice=" + lockedDevice + " )";
        }
    }

}
