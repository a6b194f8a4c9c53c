// Stand-in for the maker's G2S library: a meterInfo whose meter lists the caller supplies (empty unless overridden).
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class MeterInfoSkeleton implements MeterInfo {
    @Override
    public Collection<? extends MeterCurrencyMeter> getCurrencyMeters() {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends MeterDeviceMeter> getDeviceMeters() {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends MeterGameDenomMeter> getGameDenomMeters() {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends MeterWagerMeter> getWagerMeters() {
        return Collections.emptyList();
    }

    /** The first meter of that name among the meters of the device, in currency, device, denom, wager order. */
    @Override
    public SimpleMeter getSimpleMeter(final G2sDeviceIdentifier device, final String meterName) {
        final List<MeterBaseMeter> all = new ArrayList<>();
        all.addAll(getCurrencyMeters());
        all.addAll(getDeviceMeters());
        all.addAll(getGameDenomMeters());
        all.addAll(getWagerMeters());
        for (final MeterBaseMeter baseMeter : all) {
            if (baseMeter.getDevice().getDeviceClass().equals(device.getDeviceClass())
                    && baseMeter.getDevice().getDeviceId().equals(device.getDeviceId())) {
                final SimpleMeter meter = baseMeter.getSimpleMeter(meterName);
                if (meter != null) {
                    return meter;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "MeterInfo( type=" + getMeterInfoType() + ", dateTime=" + getMeterDateTime() + " )";
    }
}
