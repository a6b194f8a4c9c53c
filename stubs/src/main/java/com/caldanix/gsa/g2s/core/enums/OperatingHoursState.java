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
        for (final OperatingHoursState value : values()) {
            if (value.facet.equals(facet) || value.name().equals(facet)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String getFacet() {
        return this.facet;
    }

    @Override
    public String getLabel() {
        return GsaEnumType.toLabel(this.facet);
    }
}
