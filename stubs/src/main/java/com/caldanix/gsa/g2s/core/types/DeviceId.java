// Stand-in for the maker's G2S library: the identifier of a device within its class (-1 all devices, 0 the class itself).
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;

public final class DeviceId implements Comparable<DeviceId>, Serializable {

    private static final long serialVersionUID = 1L;

    /** deviceId -1: every device of the class. */
    public static final DeviceId ALL_DEVICES = new DeviceId(-1);
    /** deviceId 0: the class as a whole. */
    public static final DeviceId ZERO = new DeviceId(0);
    public static final DeviceId ONE = new DeviceId(1);
    /** The first device of a class. */
    public static final DeviceId FIRST = ONE;

    private final int value;

    private DeviceId(final int value) {
        this.value = value;
    }

    public static DeviceId getInstance(final int value) {
        switch (value) {
            case -1:
                return ALL_DEVICES;
            case 0:
                return ZERO;
            case 1:
                return ONE;
            default:
                if (value < -1) {
                    throw new IllegalArgumentException("Not a device id: " + value);
                }
                return new DeviceId(value);
        }
    }

    public static DeviceId getInstance(final long value) {
        if (value > Integer.MAX_VALUE || value < -1) {
            throw new IllegalArgumentException("Not a device id: " + value);
        }
        return getInstance((int) value);
    }

    public static DeviceId getInstance(final String value) {
        try {
            return getInstance(Integer.parseInt(value.trim()));
        } catch (final NumberFormatException | NullPointerException e) {
            throw new IllegalArgumentException("Not a device id: " + value, e);
        }
    }

    /** @return the device id equal to the host id (the numbering of host-owned devices). */
    public static DeviceId getInstance(final HostId hostId) {
        return getInstance(hostId.getValue());
    }

    public int getValue() {
        return this.value;
    }

    public boolean isAll() {
        return this.value == -1;
    }

    public boolean isZero() {
        return this.value == 0;
    }

    public String toDisplayable() {
        return isAll() ? "all" : Integer.toString(this.value);
    }

    @Override
    public int compareTo(final DeviceId other) {
        return Integer.compare(this.value, other.value);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof DeviceId && ((DeviceId) obj).value == this.value;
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
