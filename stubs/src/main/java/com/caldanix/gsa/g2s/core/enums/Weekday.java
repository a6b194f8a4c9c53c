// Stand-in for the maker's G2S library: a day of the week in operating hours (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum Weekday implements GsaEnumType {
    ALL("G2S_all"),
    SUNDAY("G2S_sunday"),
    MONDAY("G2S_monday"),
    TUESDAY("G2S_tuesday"),
    WEDNESDAY("G2S_wednesday"),
    THURSDAY("G2S_thursday"),
    FRIDAY("G2S_friday"),
    SATURDAY("G2S_saturday");

    private final String facet;

    Weekday(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static Weekday getInstance(final String facet) {
        return GsaEnumType.fromFacet(Weekday.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
