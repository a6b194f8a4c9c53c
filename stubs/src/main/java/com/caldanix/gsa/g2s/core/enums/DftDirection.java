// Stand-in for the maker's G2S library: direction of a direct funds transfer (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum DftDirection implements GsaEnumType {
    TO_EGM("G2S_toEgm"),
    FROM_EGM("G2S_fromEgm");

    private final String facet;

    DftDirection(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static DftDirection getInstance(final String facet) {
        return GsaEnumType.fromFacet(DftDirection.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
