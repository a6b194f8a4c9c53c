// Stand-in for the maker's G2S library: meter info type of meters.getMeterInfo (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum G2sGetMeterInfoType implements GsaEnumType {
    ON_DEMAND("G2S_onDemand"),
    ON_AUDIT("G2S_onAudit");

    private final String facet;

    G2sGetMeterInfoType(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static G2sGetMeterInfoType getInstance(final String facet) {
        return GsaEnumType.fromFacet(G2sGetMeterInfoType.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
