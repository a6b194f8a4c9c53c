// Stand-in for the maker's G2S library: a meterInfo: when it was taken and the currency, device, game denomination and wager meters.
package com.caldanix.gsa.g2s.datamodel.bindings.meters;

import com.caldanix.gsa.g2s.core.enums.MeterInfoType;
import com.caldanix.gsa.g2s.core.types.G2sDeviceIdentifier;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import java.util.Calendar;
import java.util.Collection;

public interface MeterInfo {
    Calendar getMeterDateTime();
    MeterInfoType getMeterInfoType();
    Collection<? extends MeterCurrencyMeter> getCurrencyMeters();
    Collection<? extends MeterDeviceMeter> getDeviceMeters();
    Collection<? extends MeterGameDenomMeter> getGameDenomMeters();
    Collection<? extends MeterWagerMeter> getWagerMeters();
    SimpleMeter getSimpleMeter(G2sDeviceIdentifier device, String meterName);
}
