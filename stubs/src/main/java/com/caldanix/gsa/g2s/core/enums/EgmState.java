// Stand-in for the maker's G2S library: state of the EGM as the cabinet reports it (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum EgmState implements GsaEnumType {
    ENABLED("G2S_enabled"),
    OPERATOR_MODE("G2S_operatorMode"),
    AUDIT_MODE("G2S_auditMode"),
    OPERATOR_DISABLED("G2S_operatorDisabled"),
    OPERATOR_LOCKED("G2S_operatorLocked"),
    TRANSPORT_DISABLED("G2S_transportDisabled"),
    HOST_DISABLED("G2S_hostDisabled"),
    EGM_DISABLED("G2S_egmDisabled"),
    EGM_LOCKED("G2S_egmLocked"),
    HOST_LOCKED("G2S_hostLocked"),
    DEMO_MODE("G2S_demoMode"),
    /** A state not (yet) known, e.g. before the first status is read. */
    UNKNOWN("G2S_unknown");

    private final String facet;

    EgmState(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static EgmState getInstance(final String facet) {
        return GsaEnumType.fromFacet(EgmState.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
