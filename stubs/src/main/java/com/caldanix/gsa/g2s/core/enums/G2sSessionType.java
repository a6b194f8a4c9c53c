// Stand-in for the maker's G2S library: session type of a G2S command (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum G2sSessionType implements GsaEnumType {
    REQUEST("G2S_request"),
    RESPONSE("G2S_response"),
    NOTIFICATION("G2S_notification");

    private final String facet;

    G2sSessionType(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static G2sSessionType getInstance(final String facet) {
        return GsaEnumType.fromFacet(G2sSessionType.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
