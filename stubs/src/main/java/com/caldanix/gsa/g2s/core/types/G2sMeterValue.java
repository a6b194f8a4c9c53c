// Stand-in for the maker's G2S library: a meter value (G2S amounts are in millicents: 100000 = one dollar).
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

public final class G2sMeterValue implements Comparable<G2sMeterValue>, Serializable {

    private static final long serialVersionUID = 1L;

    /** Millicents in one dollar. */
    public static final long MILLICENTS_PER_DOLLAR = 100_000L;

    public static final G2sMeterValue ZERO = new G2sMeterValue(0L);
    public static final G2sMeterValue ONE_DOLLAR = new G2sMeterValue(MILLICENTS_PER_DOLLAR);

    private final long value;

    private G2sMeterValue(final long value) {
        this.value = value;
    }

    public static G2sMeterValue getInstance(final long value) {
        return value == 0L ? ZERO : new G2sMeterValue(value);
    }

    public static G2sMeterValue getInstance(final int value) {
        return getInstance((long) value);
    }

    public static G2sMeterValue getInstance(final String value) {
        try {
            return getInstance(Long.parseLong(value.trim()));
        } catch (final NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException("Not a meter value: " + value, e);
        }
    }

    public long getValue() {
        return this.value;
    }

    public boolean isZero() {
        return this.value == 0L;
    }

    public G2sMeterValue addTo(final G2sMeterValue other) {
        return getInstance(Math.addExact(this.value, other.value));
    }

    public G2sMeterValue subtractBy(final G2sMeterValue other) {
        return getInstance(Math.subtractExact(this.value, other.value));
    }

    public boolean greaterThan(final G2sMeterValue other) {
        return this.value > other.value;
    }

    public boolean greaterThanOrEqualTo(final G2sMeterValue other) {
        return this.value >= other.value;
    }

    /** @return the raw value. */
    public String format() {
        return Long.toString(this.value);
    }

    /** @return the value as an amount ("$1.00") or as a count, as the meter type says. */
    public String format(final G2sMeterGroupDefinition.MeterType meterType) {
        return meterType == G2sMeterGroupDefinition.MeterType.AMOUNT ? formatAsDollars() : format();
    }

    /** @return the millicent value in dollars, e.g. 150000 gives "$1.50". */
    public String formatAsDollars() {
        final BigDecimal dollars = BigDecimal.valueOf(this.value).movePointLeft(5);
        final String sign = dollars.signum() < 0 ? "-" : "";
        return sign + "$" + String.format(Locale.ROOT, "%,.2f", dollars.abs());
    }

    @Override
    public int compareTo(final G2sMeterValue other) {
        return Long.compare(this.value, other.value);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof G2sMeterValue && ((G2sMeterValue) obj).value == this.value;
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
