// Stand-in for the maker's G2S library: how a handpay was keyed off (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum KeyOffType implements GsaEnumType {
    LOCAL_HANDPAY("G2S_localHandpay"),
    LOCAL_VOUCHER("G2S_localVoucher"),
    LOCAL_WAT("G2S_localWat"),
    LOCAL_CREDIT("G2S_localCredit"),
    REMOTE_HANDPAY("G2S_remoteHandpay"),
    REMOTE_VOUCHER("G2S_remoteVoucher"),
    REMOTE_WAT("G2S_remoteWat"),
    REMOTE_CREDIT("G2S_remoteCredit");

    private final String facet;

    KeyOffType(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static KeyOffType getInstance(final String facet) {
        return GsaEnumType.fromFacet(KeyOffType.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
