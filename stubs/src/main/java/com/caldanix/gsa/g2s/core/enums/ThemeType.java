// Stand-in for the maker's G2S library: type of a game theme (G2S enumeration open to vendor values).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ThemeType implements GsaEnumType, Comparable<ThemeType>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Map<String, ThemeType> BY_FACET = new ConcurrentHashMap<>();

    public static final ThemeType REELS = getInstance("G2S_reels");
    public static final ThemeType VIDEO = getInstance("G2S_video");
    public static final ThemeType POKER = getInstance("G2S_poker");
    public static final ThemeType KENO = getInstance("G2S_keno");
    public static final ThemeType BINGO = getInstance("G2S_bingo");
    public static final ThemeType BLACKJACK = getInstance("G2S_blackjack");
    public static final ThemeType OTHER = getInstance("G2S_other");

    private final String facet;

    private ThemeType(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value with this facet; an unknown facet (a vendor value) makes a new one.
     */
    public static ThemeType getInstance(final String facet) {
        if (facet == null || facet.isEmpty()) {
            throw new IllegalArgumentException("A ThemeType needs a facet.");
        }
        return BY_FACET.computeIfAbsent(facet, ThemeType::new);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }

    @Override
    public int compareTo(final ThemeType other) {
        return this.facet.compareTo(other.facet);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof ThemeType && ((ThemeType) obj).facet.equals(this.facet);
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
