// Stand-in for the maker's G2S library: which local key-offs the EGM allows (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum LocalKeyOffs implements GsaEnumType {
    ANY_KEY_OFF("G2S_anyKeyOff"),
    HANDPAY_ONLY("G2S_handpayOnly"),
    CREDIT_ONLY("G2S_creditOnly");

    private final String facet;

    LocalKeyOffs(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static LocalKeyOffs getInstance(final String facet) {
        return GsaEnumType.fromFacet(LocalKeyOffs.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
