// Stand-in for the maker's G2S library: a currency with the denomination its amounts are counted in.
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;
import java.util.Objects;

public final class G2sMoneyImpl implements G2sMoney, Serializable {

    private static final long serialVersionUID = 1L;

    private final CurrencyId currencyId;
    private final G2sDenomId denomId;

    public G2sMoneyImpl(final CurrencyId currencyId, final G2sDenomId denomId) {
        this.currencyId = Objects.requireNonNull(currencyId, "currencyId");
        this.denomId = Objects.requireNonNull(denomId, "denomId");
    }

    @Override
    public CurrencyId getCurrencyId() {
        return this.currencyId;
    }

    @Override
    public G2sDenomId getDenomId() {
        return this.denomId;
    }

    @Override
    public G2sMeterValue getBaseCashableAmount() {
        return G2sMeterValue.getInstance(this.denomId.getValue());
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof G2sMoney && ((G2sMoney) obj).getCurrencyId().equals(this.currencyId)
                && ((G2sMoney) obj).getDenomId().equals(this.denomId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.currencyId, this.denomId);
    }

    @Override
    public String toString() {
        return this.currencyId + " " + this.denomId.format();
    }
}
