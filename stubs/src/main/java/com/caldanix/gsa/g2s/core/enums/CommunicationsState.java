// Stand-in for the maker's G2S library: state of the communications device (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum CommunicationsState implements GsaEnumType {
    CLOSED("G2S_closed"),
    OPENING("G2S_opening"),
    SYNC("G2S_sync"),
    ONLINE("G2S_onLine"),
    CLOSING("G2S_closing"),
    /** The host lost the link (no response within the no-response timer). */
    LOST("G2S_lost"),
    /** The outbound queue overflowed. */
    OVERFLOW("G2S_overflow");

    private final String facet;

    CommunicationsState(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static CommunicationsState getInstance(final String facet) {
        return GsaEnumType.fromFacet(CommunicationsState.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
