// Stand-in for the maker's G2S library: direction of a wagering account transfer (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum WATDirection implements GsaEnumType {
    TO_EGM("G2S_toEgm"),
    FROM_EGM("G2S_fromEgm");

    private final String facet;

    WATDirection(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static WATDirection getInstance(final String facet) {
        return GsaEnumType.fromFacet(WATDirection.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
