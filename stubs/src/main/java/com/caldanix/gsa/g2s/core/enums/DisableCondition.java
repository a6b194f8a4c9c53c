// Stand-in for the maker's G2S library: condition for disabling a device (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum DisableCondition implements GsaEnumType {
    NONE("G2S_none"),
    IMMEDIATE("G2S_immediate"),
    IDLE("G2S_idle"),
    ZERO_CREDITS("G2S_zeroCredits");

    private final String facet;

    DisableCondition(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static DisableCondition getInstance(final String facet) {
        return GsaEnumType.fromFacet(DisableCondition.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
