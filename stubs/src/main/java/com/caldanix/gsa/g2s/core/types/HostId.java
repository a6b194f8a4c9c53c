// Stand-in for the maker's G2S library: the identifier of a G2S host (a non-negative integer).
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;

public final class HostId implements Comparable<HostId>, Serializable {

    private static final long serialVersionUID = 1L;

    public static final HostId ZERO = new HostId(0);
    public static final HostId ONE = new HostId(1);

    private final int value;

    private HostId(final int value) {
        this.value = value;
    }

    public static HostId getInstance(final int value) {
        if (value < 0) {
            throw new IllegalArgumentException("A host id cannot be negative: " + value);
        }
        return value == 0 ? ZERO : value == 1 ? ONE : new HostId(value);
    }

    public static HostId getInstance(final String value) {
        try {
            return getInstance(Integer.parseInt(value.trim()));
        } catch (final NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException("Not a host id: " + value, e);
        }
    }

    /** @return the host whose id equals this device id (host-owned devices are numbered after their host). */
    public static HostId getInstance(final DeviceId deviceId) {
        return getInstance(deviceId.getValue());
    }

    public int getValue() {
        return this.value;
    }

    public boolean isZero() {
        return this.value == 0;
    }

    public String toDisplayable() {
        return Integer.toString(this.value);
    }

    @Override
    public int compareTo(final HostId other) {
        return Integer.compare(this.value, other.value);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof HostId && ((HostId) obj).value == this.value;
    }

    @Override
    public int hashCode() {
        return this.value;
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }
}
