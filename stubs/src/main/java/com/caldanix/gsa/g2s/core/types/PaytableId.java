// Stand-in for the maker's G2S library: the identifier of a game paytable.
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;

public final class PaytableId implements Comparable<PaytableId>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    private PaytableId(final String value) {
        this.value = value;
    }

    public static PaytableId getInstance(final String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("A PaytableId needs a value.");
        }
        return new PaytableId(value);
    }

    public String getValue() {
        return this.value;
    }

    public String toDisplayable() {
        return this.value;
    }

    @Override
    public int compareTo(final PaytableId other) {
        return this.value.compareTo(other.value);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof PaytableId && ((PaytableId) obj).value.equals(this.value);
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
