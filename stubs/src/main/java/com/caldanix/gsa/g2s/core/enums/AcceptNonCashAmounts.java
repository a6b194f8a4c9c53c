// Stand-in for the maker's G2S library: whether the EGM accepts non-cashable amounts (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum AcceptNonCashAmounts implements GsaEnumType {
    ALWAYS("G2S_acceptAlways"),
    NO_CREDITS("G2S_acceptNoCredits"),
    NEVER("G2S_acceptNever");

    private final String facet;

    AcceptNonCashAmounts(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static AcceptNonCashAmounts getInstance(final String facet) {
        return GsaEnumType.fromFacet(AcceptNonCashAmounts.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
