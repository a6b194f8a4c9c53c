// Stand-in for the maker's G2S library: an amount split into cashable, promotional and non-cashable parts.
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;
import java.util.Objects;

public final class G2sAmount implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final G2sAmount ZERO = new G2sAmount(G2sMeterValue.ZERO, G2sMeterValue.ZERO, G2sMeterValue.ZERO);

    private final G2sMeterValue cashable;
    private final G2sMeterValue promo;
    private final G2sMeterValue nonCash;

    private G2sAmount(final G2sMeterValue cashable, final G2sMeterValue promo, final G2sMeterValue nonCash) {
        this.cashable = Objects.requireNonNull(cashable, "cashable");
        this.promo = Objects.requireNonNull(promo, "promo");
        this.nonCash = Objects.requireNonNull(nonCash, "nonCash");
    }

    public static G2sAmount getInstance(final G2sMeterValue cashable, final G2sMeterValue promo, final G2sMeterValue nonCash) {
        return new G2sAmount(cashable, promo, nonCash);
    }

    public G2sMeterValue getCashableAmount() {
        return this.cashable;
    }

    public G2sMeterValue getPromoAmount() {
        return this.promo;
    }

    public G2sMeterValue getNonCashAmount() {
        return this.nonCash;
    }

    public G2sMeterValue getTotal() {
        return this.cashable.addTo(this.promo).addTo(this.nonCash);
    }

    public boolean isZero() {
        return this.cashable.isZero() && this.promo.isZero() && this.nonCash.isZero();
    }

    public G2sAmount addTo(final G2sAmount other) {
        return new G2sAmount(this.cashable.addTo(other.cashable), this.promo.addTo(other.promo), this.nonCash.addTo(other.nonCash));
    }

    public G2sAmount subtractBy(final G2sAmount other) {
        return new G2sAmount(this.cashable.subtractBy(other.cashable), this.promo.subtractBy(other.promo),
                this.nonCash.subtractBy(other.nonCash));
    }

    public String toDisplayable() {
        return "cashable " + this.cashable.formatAsDollars() + ", promo " + this.promo.formatAsDollars()
                + ", non-cash " + this.nonCash.formatAsDollars();
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof G2sAmount)) {
            return false;
        }
        final G2sAmount other = (G2sAmount) obj;
        return this.cashable.equals(other.cashable) && this.promo.equals(other.promo) && this.nonCash.equals(other.nonCash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.cashable, this.promo, this.nonCash);
    }

    @Override
    public String toString() {
        return toDisplayable();
    }
}
