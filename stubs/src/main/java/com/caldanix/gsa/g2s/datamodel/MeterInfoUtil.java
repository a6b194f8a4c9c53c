// Stand-in for the maker's G2S library: flattens meterInfos into normalized meters and compares two of them.
package com.caldanix.gsa.g2s.datamodel;

import com.caldanix.gsa.g2s.core.types.G2SSchemaVersion;
import com.caldanix.gsa.g2s.core.types.G2sMeterGroupDefinition;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;
import com.caldanix.gsa.g2s.datamodel.bindings.SimpleMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterBaseMeter;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.MeterInfo;
import com.caldanix.gsa.g2s.datamodel.bindings.meters.NormalizedMeter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MeterInfoUtil {
    private MeterInfoUtil() {
    }

    /** Every meter of the meterInfo, in currency, device, denomination, wager order. */
    public static List<NormalizedMeter> convertToFlatMeters(final G2SSchemaVersion schemaVersion, final MeterInfo meterInfo) {
        final List<MeterBaseMeter> all = new ArrayList<>();
        all.addAll(meterInfo.getCurrencyMeters());
        all.addAll(meterInfo.getDeviceMeters());
        all.addAll(meterInfo.getGameDenomMeters());
        all.addAll(meterInfo.getWagerMeters());
        final List<NormalizedMeter> result = new ArrayList<>();
        for (final MeterBaseMeter baseMeter : all) {
            for (final SimpleMeter meter : baseMeter.getSimpleMeters(null)) {
                final G2sMeterGroupDefinition.MeterGroupType groupType = schemaVersion.getMeterDefinitions()
                        .getMeterGroupType(baseMeter.getDevice().getDeviceClass(), meter.getMeterName());
                result.add(new NormalizedMeter(baseMeter.getDevice().getDeviceClass(), baseMeter.getDevice().getDeviceId(),
                        meter.getMeterName(), meter.getMeterValue(),
                        groupType == null ? G2sMeterGroupDefinition.MeterGroupType.UNKNOWN : groupType,
                        !"false".equalsIgnoreCase(meter.getMeterIncreasingRaw())));
            }
        }
        return result;
    }

    /** The meters whose value changed from the first meterInfo to the second, valued by the change. */
    public static List<NormalizedMeter> calculateDelta(final G2SSchemaVersion schemaVersion, final MeterInfo first,
            final MeterInfo second) {
        final Map<NormalizedMeter.NormalizedMeterKey, NormalizedMeter> before = new LinkedHashMap<>();
        for (final NormalizedMeter meter : convertToFlatMeters(schemaVersion, first)) {
            before.put(meter.getKey(), meter);
        }
        final List<NormalizedMeter> result = new ArrayList<>();
        for (final NormalizedMeter after : convertToFlatMeters(schemaVersion, second)) {
            final NormalizedMeter previous = before.get(after.getKey());
            final G2sMeterValue start = previous == null ? G2sMeterValue.ZERO : previous.getMeterValue();
            final G2sMeterValue delta = after.getMeterValue().subtractBy(start);
            if (!delta.isZero()) {
                result.add(new NormalizedMeter(after.getDeviceClass(), after.getDeviceId(), after.getMeterName(), delta,
                        after.getMeterGroupType(), after.isMeterIncreasing()));
            }
        }
        return result;
    }
}
