// Stand-in for the maker's G2S library: a denomination in millicents (100000 = one unit of currency).
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;
import java.math.BigDecimal;

public final class G2sDenomId implements Comparable<G2sDenomId>, Serializable {

    private static final long serialVersionUID = 1L;

    /** A denomination of one unit of currency (one dollar, one franc). */
    public static final G2sDenomId NOTE_ONE = new G2sDenomId(G2sMeterValue.MILLICENTS_PER_DOLLAR);

    private final long value;

    private G2sDenomId(final long value) {
        if (value <= 0L) {
            throw new IllegalArgumentException("A denomination must be positive: " + value);
        }
        this.value = value;
    }

    public static G2sDenomId getInstance(final long value) {
        return value == NOTE_ONE.value ? NOTE_ONE : new G2sDenomId(value);
    }

    public static G2sDenomId getInstance(final String value) {
        try {
            return getInstance(Long.parseLong(value.trim()));
        } catch (final NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException("Not a denomination: " + value, e);
        }
    }

    public long getValue() {
        return this.value;
    }

    /** @return the denomination in currency units, e.g. 1000 gives "0.01". */
    public String format() {
        BigDecimal units = BigDecimal.valueOf(this.value, 5).stripTrailingZeros();
        if (units.scale() < 2) {
            units = units.setScale(2);
        }
        return units.toPlainString();
    }

    @Override
    public int compareTo(final G2sDenomId other) {
        return Long.compare(this.value, other.value);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof G2sDenomId && ((G2sDenomId) obj).value == this.value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.value);
    }

    @Override
    public String toString() {
        return Long.toString(this.value);
    }
}
