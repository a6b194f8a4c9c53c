// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.types): id of a transcript record.
package com.caldanix.gsa.common.transcript2.types;

public final class MessageIdType implements Comparable<MessageIdType>, java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public static final MessageIdType ZERO = new MessageIdType(0L);

    private final long value;

    public MessageIdType(final long value) {
        this.value = value;
    }

    /** The id its text (toString) names. */
    public static MessageIdType valueOf(final String text) {
        return new MessageIdType(Long.parseLong(text.trim()));
    }

    public long getValue() {
        return value;
    }

    public boolean isZero() {
        return value == 0L;
    }

    public MessageIdType increment() {
        return new MessageIdType(value + 1);
    }

    public MessageIdType increment(final long delta) {
        return new MessageIdType(value + delta);
    }

    public MessageIdType decrement(final long delta) {
        return new MessageIdType(Math.max(0L, value - delta));
    }

    public boolean lessThan(final MessageIdType other) {
        return value < other.value;
    }

    public boolean lessThanOrEqualTo(final MessageIdType other) {
        return value <= other.value;
    }

    public boolean greaterThan(final MessageIdType other) {
        return value > other.value;
    }

    public boolean greaterThanOrEqualTo(final MessageIdType other) {
        return value >= other.value;
    }

    public boolean isInRangeInclusive(final MessageIdType start, final MessageIdType end) {
        return value >= start.value && value <= end.value;
    }

    public String toDisplayable() {
        return Long.toString(value);
    }

    @Override
    public int compareTo(final MessageIdType o) {
        return Long.compare(value, o.value);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof MessageIdType && ((MessageIdType) o).value == value;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(value);
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
