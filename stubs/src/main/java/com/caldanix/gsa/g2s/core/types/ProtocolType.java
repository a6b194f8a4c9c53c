// Stand-in for the maker's G2S library: which protocol a test case exercises (G2S commands or the transport below them).
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum ProtocolType implements GsaEnumType {
    G2S("G2S"),
    TRANSPORT("Transport");

    private final String facet;

    ProtocolType(final String facet) {
        this.facet = facet;
    }

    public static ProtocolType getInstance(final String facet) {
        for (final ProtocolType value : values()) {
            if (value.facet.equalsIgnoreCase(facet) || value.name().equalsIgnoreCase(facet)) {
                return value;
            }
        }
        return null;
    }

    @Override
    public String getFacet() {
        return this.facet;
    }

    @Override
    public String getLabel() {
        return this.facet;
    }
}
