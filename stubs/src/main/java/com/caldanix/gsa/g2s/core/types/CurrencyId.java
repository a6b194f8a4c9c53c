// Stand-in for the maker's G2S library: a currency code (ISO 4217, e.g. "USD").
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;

public final class CurrencyId implements Comparable<CurrencyId>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    private CurrencyId(final String value) {
        this.value = value;
    }

    public static CurrencyId getInstance(final String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("A CurrencyId needs a value.");
        }
        if (!value.matches("[A-Z]{3}")) {
            throw new IllegalArgumentException("Not an ISO 4217 currency code: " + value);
        }
        return new CurrencyId(value);
    }

    public String getValue() {
        return this.value;
    }

    public String toDisplayable() {
        return this.value;
    }

    @Override
    public int compareTo(final CurrencyId other) {
        return this.value.compareTo(other.value);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CurrencyId && ((CurrencyId) obj).value.equals(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value;
    }
}
