// Stand-in for the maker's G2S library: status of a configuration change (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum G2sChangeStatus implements GsaEnumType {
    PENDING("G2S_pending"),
    AUTHORIZED("G2S_authorized"),
    CANCELLED("G2S_cancelled"),
    APPLIED("G2S_applied"),
    ABORTED("G2S_aborted"),
    ERROR("G2S_error");

    private final String facet;

    G2sChangeStatus(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static G2sChangeStatus getInstance(final String facet) {
        return GsaEnumType.fromFacet(G2sChangeStatus.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
