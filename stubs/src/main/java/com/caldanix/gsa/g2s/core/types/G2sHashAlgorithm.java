// Stand-in for the maker's G2S library: a GAT hash algorithm type (G2S_SHA1, ..., or a vendor one).
package com.caldanix.gsa.g2s.core.types;

import com.caldanix.gsa.core.types.GsaEnumType;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class G2sHashAlgorithm implements GsaEnumType, Comparable<G2sHashAlgorithm>, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Map<String, G2sHashAlgorithm> BY_FACET = new ConcurrentHashMap<>();

    public static final G2sHashAlgorithm G2S_NONE = getInstance("G2S_none");
    public static final G2sHashAlgorithm G2S_CRC16 = getInstance("G2S_CRC16");
    public static final G2sHashAlgorithm G2S_CRC32 = getInstance("G2S_CRC32");
    public static final G2sHashAlgorithm G2S_MD5 = getInstance("G2S_MD5");
    public static final G2sHashAlgorithm G2S_SHA1 = getInstance("G2S_SHA1");
    public static final G2sHashAlgorithm G2S_SHA256 = getInstance("G2S_SHA256");
    public static final G2sHashAlgorithm G2S_SHA384 = getInstance("G2S_SHA384");
    public static final G2sHashAlgorithm G2S_SHA512 = getInstance("G2S_SHA512");
    public static final G2sHashAlgorithm G2S_HMACSHA1 = getInstance("G2S_HMACSHA1");
    public static final G2sHashAlgorithm G2S_HMACSHA256 = getInstance("G2S_HMACSHA256");

    private final String facet;

    private G2sHashAlgorithm(final String facet) {
        this.facet = facet;
    }

    /** @return the algorithm with this facet; an unknown facet (a vendor algorithm) makes a new one. */
    public static G2sHashAlgorithm getInstance(final String facet) {
        if (facet == null || facet.isEmpty()) {
            throw new IllegalArgumentException("A hash algorithm needs a facet.");
        }
        return BY_FACET.computeIfAbsent(facet, G2sHashAlgorithm::new);
    }

    @Override
    public String getFacet() {
        return this.facet;
    }

    @Override
    public String getLabel() {
        return this.facet.startsWith("G2S_") ? this.facet.substring(4) : this.facet;
    }

    public String toDisplayable() {
        return this.facet;
    }

    @Override
    public int compareTo(final G2sHashAlgorithm other) {
        return this.facet.compareTo(other.facet);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof G2sHashAlgorithm && ((G2sHashAlgorithm) obj).facet.equals(this.facet);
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
