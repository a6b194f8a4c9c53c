// Stand-in for the maker's G2S library: state of an operating-hours entry (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum OperatingHoursState implements GsaEnumType {
    ENABLE("G2S_enable"),
    DISABLE("G2S_disable");

    private final String facet;

    OperatingHoursState(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static OperatingHoursState getInstance(final String facet) {
        return GsaEnumType.fromFacet(OperatingHoursState.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
