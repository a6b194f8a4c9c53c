// Stand-in for the maker's G2S library: a named meter value, optionally with its meter definition.
package com.caldanix.gsa.g2s.datamodel.bindings;

import com.caldanix.gsa.g2s.core.types.G2sMeterGroupDefinition;
import com.caldanix.gsa.g2s.core.types.G2sMeterValue;

public class SimpleMeterImpl implements SimpleMeter {
    private final String meterName;
    private final G2sMeterValue meterValue;
    private final G2sMeterGroupDefinition.MeterType meterType;
    private final G2sMeterValue meterRollover;
    private final String meterIncreasingRaw;

    public SimpleMeterImpl(final String meterName, final G2sMeterValue meterValue, final G2sMeterGroupDefinition.MeterType meterType,
            final G2sMeterValue meterRollover, final String meterIncreasingRaw) {
        this.meterName = meterName;
        this.meterValue = meterValue;
        this.meterType = meterType;
        this.meterRollover = meterRollover;
        this.meterIncreasingRaw = meterIncreasingRaw;
    }

    /** A meter without its definition. */
    public static SimpleMeterImpl getInstance(final String meterName, final G2sMeterValue meterValue) {
        return new SimpleMeterImpl(meterName, meterValue, null, null, null);
    }

    @Override
    public String getMeterName() {
        return meterName;
    }

    @Override
    public G2sMeterValue getMeterValue() {
        return meterValue;
    }

    @Override
    public G2sMeterGroupDefinition.MeterType getMeterType() {
        return meterType;
    }

    @Override
    public G2sMeterValue getMeterRollover() {
        return meterRollover;
    }

    @Override
    public String getMeterIncreasingRaw() {
        return meterIncreasingRaw;
    }

    /** Definitions are present when the meter carries its type, rollover or increasing flag. */
    @Override
    public boolean isMeterDefinitionsDefined() {
        return meterType != null || meterRollover != null || meterIncreasingRaw != null;
    }

    @Override
    public String format() {
        return meterName + "=" + meterValue;
    }

    @Override
    public String toString() {
        return format();
    }
}
