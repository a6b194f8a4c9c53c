// Stand-in for the maker's G2S library: who controls wagering account transfers (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum WatInterfaceMode implements GsaEnumType {
    HOST_CONTROL("G2S_hostControl"),
    EGM_CONTROL("G2S_egmControl");

    private final String facet;

    WatInterfaceMode(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static WatInterfaceMode getInstance(final String facet) {
        return GsaEnumType.fromFacet(WatInterfaceMode.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
