// Stand-in for the maker's G2S library: style of the EGM cabinet (G2S enumeration open to vendor values).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CabinetStyle implements GsaEnumType, Comparable<CabinetStyle>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Map<String, CabinetStyle> BY_FACET = new ConcurrentHashMap<>();

    public static final CabinetStyle UPRIGHT = getInstance("G2S_upRight");
    public static final CabinetStyle SLANT_TOP = getInstance("G2S_slantTop");
    public static final CabinetStyle BAR_TOP = getInstance("G2S_barTop");
    public static final CabinetStyle OTHER = getInstance("G2S_other");

    private final String facet;

    private CabinetStyle(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value with this facet; an unknown facet (a vendor value) makes a new one.
     */
    public static CabinetStyle getInstance(final String facet) {
        if (facet == null || facet.isEmpty()) {
            throw new IllegalArgumentException("A CabinetStyle needs a facet.");
        }
        return BY_FACET.computeIfAbsent(facet, CabinetStyle::new);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }

    @Override
    public int compareTo(final CabinetStyle other) {
        return this.facet.compareTo(other.facet);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof CabinetStyle && ((CabinetStyle) obj).facet.equals(this.facet);
    }

    @Override
    public int hashCode() {
        return this.facet.hashCode();
    }

    @Override
    public String toString() {
        return this.facet;
    }
}
