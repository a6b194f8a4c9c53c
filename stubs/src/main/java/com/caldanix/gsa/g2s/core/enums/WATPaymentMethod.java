// Stand-in for the maker's G2S library: payment method of a wagering account transfer (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum WATPaymentMethod implements GsaEnumType {
    PAY_CREDIT("G2S_payCredit"),
    PAY_HANDPAY("G2S_payHandpay"),
    PAY_VOUCHER("G2S_payVoucher");

    private final String facet;

    WATPaymentMethod(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static WATPaymentMethod getInstance(final String facet) {
        return GsaEnumType.fromFacet(WATPaymentMethod.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
