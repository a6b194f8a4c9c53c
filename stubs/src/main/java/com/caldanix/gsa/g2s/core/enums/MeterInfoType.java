// Stand-in for the maker's G2S library: why a meters.meterInfo was sent (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum MeterInfoType implements GsaEnumType {
    ON_DEMAND("G2S_onDemand"),
    ON_PERIODIC("G2S_onPeriodic"),
    ON_EOD("G2S_onEOD"),
    ON_AUDIT("G2S_onAudit"),
    ON_NOTE_DROP("G2S_onNoteDrop");

    private final String facet;

    MeterInfoType(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static MeterInfoType getInstance(final String facet) {
        return GsaEnumType.fromFacet(MeterInfoType.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }

    /** The value to switch on. */
    public MeterInfoType getEnumValue() {
        return this;
    }
}
