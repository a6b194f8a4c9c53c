// Stand-in for the maker's G2S library: an xs:boolean value (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum G2sBoolean implements GsaEnumType {
    TRUE("true"),
    FALSE("false");

    private final String facet;

    G2sBoolean(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static G2sBoolean getInstance(final String facet) {
        return GsaEnumType.fromFacet(G2sBoolean.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
