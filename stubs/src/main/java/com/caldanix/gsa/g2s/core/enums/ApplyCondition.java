// Stand-in for the maker's G2S library: when a configuration change is applied (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum ApplyCondition implements GsaEnumType {
    IMMEDIATE("G2S_immediate"),
    DISABLE("G2S_disable"),
    EGM_ACTION("G2S_egmAction"),
    CANCEL("G2S_cancel");

    private final String facet;

    ApplyCondition(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static ApplyCondition getInstance(final String facet) {
        return GsaEnumType.fromFacet(ApplyCondition.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
