// Stand-in for the maker's G2S library: category of a meter (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum MeterCategory implements GsaEnumType {
    DEVICE("G2S_device"),
    GAME_DENOM("G2S_gameDenom"),
    WAGER("G2S_wager"),
    CURRENCY("G2S_currency");

    private final String facet;

    MeterCategory(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static MeterCategory getInstance(final String facet) {
        return GsaEnumType.fromFacet(MeterCategory.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
