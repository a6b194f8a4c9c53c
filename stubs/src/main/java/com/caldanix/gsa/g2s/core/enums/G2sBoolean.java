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
        for (final G2sBoolean value : values()) {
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
