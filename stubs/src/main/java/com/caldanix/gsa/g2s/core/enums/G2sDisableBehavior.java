// Stand-in for the maker's G2S library: how a new disable message combines with the current one (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum G2sDisableBehavior implements GsaEnumType {
    OVERWRITE("G2S_overwrite"),
    APPEND("G2S_append");

    private final String facet;

    G2sDisableBehavior(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static G2sDisableBehavior getInstance(final String facet) {
        return GsaEnumType.fromFacet(G2sDisableBehavior.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
