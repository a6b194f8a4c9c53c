// Stand-in for the maker's G2S library: device meters whose meter list the caller supplies.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;

public abstract class MeterDeviceMeterSkeleton implements MeterDeviceMeter {
    @Override
    public SimpleMeter getSimpleMeter(final String meterName) {
        for (final SimpleMeter meter : getSimpleMeters(null)) {
            if (meter.getMeterName().equals(meterName)) {
                return meter;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "DeviceMeter( device=" + getDevice() + ", meters=" + getSimpleMeters(null) + " )";
    }
}
