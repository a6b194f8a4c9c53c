// Stand-in for the maker's G2S library: behaviour of a full event queue (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum QueueBehavior implements GsaEnumType {
    DISABLE("G2S_disable"),
    OVERWRITE("G2S_overwrite");

    private final String facet;

    QueueBehavior(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static QueueBehavior getInstance(final String facet) {
        return GsaEnumType.fromFacet(QueueBehavior.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
