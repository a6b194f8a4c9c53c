// Stand-in for the maker's G2S library: state of a GAT verification (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum VerifyState implements GsaEnumType {
    QUEUED("G2S_queued"),
    IN_PROCESS("G2S_inProcess"),
    COMPLETE("G2S_complete"),
    ERROR("G2S_error"),
    ABORTED("G2S_aborted"),
    PASSED("G2S_passed"),
    FAILED("G2S_failed");

    private final String facet;

    VerifyState(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static VerifyState getInstance(final String facet) {
        return GsaEnumType.fromFacet(VerifyState.class, facet);
    }

    /** @return true once the verification has ended (complete, passed, failed, error or aborted). */
    public boolean isTerminal() {
        return this == COMPLETE || this == PASSED || this == FAILED || this == ERROR || this == ABORTED;
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
