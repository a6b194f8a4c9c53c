// Stand-in for the maker's platform-services library (com.caldanix.gsa.common.services.filingcabinet): key of a filed document.
package com.caldanix.gsa.common.services.filingcabinet;

import java.util.Objects;

public final class FilingCabinetId implements Comparable<FilingCabinetId> {
    private final String value;

    public FilingCabinetId(final String value) {
        this.value = Objects.requireNonNull(value, "value");
    }

    public String getValue() {
        return value;
    }

    public boolean startsWith(final String prefix) {
        return value.startsWith(prefix);
    }

    @Override
    public int compareTo(final FilingCabinetId o) {
        return value.compareTo(o.value);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof FilingCabinetId && ((FilingCabinetId) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
