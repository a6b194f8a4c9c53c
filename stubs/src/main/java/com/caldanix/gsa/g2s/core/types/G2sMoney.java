// Stand-in for the maker's G2S library: a currency with the denomination its amounts are counted in.
package com.caldanix.gsa.g2s.core.types;

public interface G2sMoney {

    CurrencyId getCurrencyId();

    G2sDenomId getDenomId();

    /** @return the value of one piece (note, coin) in millicents of its currency. */
    G2sMeterValue getBaseCashableAmount();
}
