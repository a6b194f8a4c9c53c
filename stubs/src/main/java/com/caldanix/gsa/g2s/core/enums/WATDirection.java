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
        for (final WATDirection value : values()) {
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
