// Stand-in for the maker's G2S library: type of an id reader (G2S enumeration).
package com.caldanix.gsa.g2s.core.enums;

import com.caldanix.gsa.core.types.GsaEnumType;

public enum IdReaderType implements GsaEnumType {
    NONE("G2S_none"),
    MAG_CARD("G2S_magCard"),
    PROX_CARD("G2S_proxCard"),
    FINGER_SCAN("G2S_fingerScan"),
    SMART_CARD("G2S_smartCard"),
    BARCODE("G2S_barCode");

    private final String facet;

    IdReaderType(final String facet) {
        this.facet = facet;
    }

    /**
     * @return the value whose facet (or constant name) is the given text, or null when none is.
     */
    public static IdReaderType getInstance(final String facet) {
        return GsaEnumType.fromFacet(IdReaderType.class, facet);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }
}
