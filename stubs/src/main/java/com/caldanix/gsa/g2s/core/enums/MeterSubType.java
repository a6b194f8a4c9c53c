// Stand-in for the maker's G2S library: type of a meter subscription (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum MeterSubType implements GsaEnumType {
    ON_PERIODIC("G2S_onPeriodic"),
    ON_EOD("G2S_onEOD"),
    ON_AUDIT("G2S_onAudit"),
    ON_NOTE_DROP("G2S_onNoteDrop");

    private final String facet;

    MeterSubType(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static MeterSubType getInstance(final String facet) {
        return GsaEnumType.fromFacet(MeterSubType.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
