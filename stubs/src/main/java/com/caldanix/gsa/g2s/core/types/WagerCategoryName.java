// Stand-in for the maker's G2S library: the name of a wager category.
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;

public final class WagerCategoryName implements Comparable<WagerCategoryName>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String value;

    private WagerCategoryName(final String value) {
        this.value = value;
    }

    public static WagerCategoryName getInstance(final String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("A WagerCategoryName needs a value.");
        }
        return new WagerCategoryName(value);
    }

    public String getValue() {
        return this.value;
    }

    public String toDisplayable() {
        return this.value;
    }

    @Override
    public int compareTo(final WagerCategoryName other) {
        return this.value.compareTo(other.value);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof WagerCategoryName && ((WagerCategoryName) obj).value.equals(this.value);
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
