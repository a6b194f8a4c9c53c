// Stand-in for the maker's G2S library: one meter of a meterInfo with its device and meter group.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.core.enums.DeviceClass;
import com.caldanix.gsa.g2s.core.types.DeviceId;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.core.types.G2sMeterGroupDefinition;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;

public class NormalizedMeter {
    private final DeviceClass deviceClass;
    private final DeviceId deviceId;
    private final String meterName;
    private final G2sMeterValue meterValue;
    private final G2sMeterGroupDefinition.MeterGroupType meterGroupType;
    private final boolean meterIncreasing;

    public NormalizedMeter(final DeviceClass deviceClass, final DeviceId deviceId, final String meterName,
            final G2sMeterValue meterValue, final G2sMeterGroupDefinition.MeterGroupType meterGroupType,
            final boolean meterIncreasing) {
        this.deviceClass = deviceClass;
        this.deviceId = deviceId;
        this.meterName = meterName;
        this.meterValue = meterValue;
        this.meterGroupType = meterGroupType;
        this.meterIncreasing = meterIncreasing;
    }

    public DeviceClass getDeviceClass() {
        return deviceClass;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public String getMeterName() {
        return meterName;
    }

    public G2sMeterValue getMeterValue() {
        return meterValue;
    }

    public G2sMeterGroupDefinition.MeterGroupType getMeterGroupType() {
        return meterGroupType;
    }

    public boolean isMeterIncreasing() {
        return meterIncreasing;
    }

    /** The device and meter name, the same for the meter in every meterInfo. */
    public NormalizedMeterKey getKey() {
        return new NormalizedMeterKey(deviceClass, deviceId, meterName);
    }

    public String format() {
        return getKey() + "=" + meterValue;
    }

    /** The device and meter name of a meter. */
    public static final class NormalizedMeterKey {
        private final DeviceClass deviceClass;
        private final DeviceId deviceId;
        private final String meterName;

        public NormalizedMeterKey(final DeviceClass deviceClass, final DeviceId deviceId, final String meterName) {
            this.deviceClass = deviceClass;
            this.deviceId = deviceId;
            this.meterName = meterName;
        }

        @Override
        public boolean equals(final Object o) {
            if (!(o instanceof NormalizedMeterKey)) {
                return false;
            }
            final NormalizedMeterKey other = (NormalizedMeterKey) o;
            return deviceClass.equals(other.deviceClass) && deviceId.equals(other.deviceId) && meterName.equals(other.meterName);
        }

        @Override
        public int hashCode() {
            return (deviceClass.hashCode() * 31 + deviceId.hashCode()) * 31 + meterName.hashCode();
        }

        @Override
        public String toString() {
            return G2sDeviceIdentifier.Utils.toDisplayable(deviceClass, deviceId) + "." + meterName;
        }
    }

    @Override
    public String toString() {
        return "NormalizedMeter( " + format() + ", group=" + meterGroupType + ", increasing=" + meterIncreasing + " )";
    }
}
