// Stand-in for the maker's transcript library (com.caldanix.gsa.common.transcript2.types): G2S session id of a record.
package com.caldanix.gsa.common.transcript2.types;

public final class SessionIdType implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    public static final SessionIdType ZERO = new SessionIdType(0L);

    private final long value;

    public SessionIdType(final long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    public long asLong() {
        return value;
    }

    public boolean isZero() {
        return value == 0L;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof SessionIdType && ((SessionIdType) o).value == value;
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
