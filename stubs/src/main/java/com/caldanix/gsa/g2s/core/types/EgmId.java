// Stand-in for the maker's G2S library: the identifier of an EGM (G2S egmId, e.g. "ABC_123").
package com.caldanix.gsa.g2s.core.types;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Pattern;

public final class EgmId implements Comparable<EgmId>, Serializable {

    private static final long serialVersionUID = 1L;

    /** A G2S egmId: a three-character manufacturer prefix, an underscore, then 1 to 28 printable characters. */
    private static final Pattern EGM_ID_PATTERN = Pattern.compile("[A-Za-z0-9]{3}_[\\x21-\\x7E]{1,28}");

    /** Stands for every EGM (a selection, not an identifier on the wire). */
    public static final EgmId ALL = new EgmId("*");
    /** No EGM selected yet. */
    public static final EgmId UNDEFINED = new EgmId("-undefined-");
    /** A message whose egmId could not be read. */
    public static final EgmId UNDECIPHERABLE = new EgmId("-undecipherable-");

    private final String value;

    private EgmId(final String value) {
        this.value = value;
    }

    public static EgmId getInstance(final String value) {
        if (value == null) {
            throw new IllegalArgumentException("An EGM id cannot be null.");
        }
        if (ALL.value.equals(value)) {
            return ALL;
        }
        if (UNDEFINED.value.equals(value)) {
            return UNDEFINED;
        }
        if (UNDECIPHERABLE.value.equals(value)) {
            return UNDECIPHERABLE;
        }
        return new EgmId(value);
    }

    public static boolean isValidEgmId(final String value) {
        return value != null && EGM_ID_PATTERN.matcher(value).matches();
    }

    public String getValue() {
        return this.value;
    }

    public String getEgmId() {
        return this.value;
    }

    public boolean isAll() {
        return this == ALL || ALL.value.equals(this.value);
    }

    public String toDisplayable() {
        return this.value;
    }

    /** @return the id with every character that a file name may not hold replaced by '_'. */
    public String toDirectoryName() {
        return this.value.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    @Override
    public int compareTo(final EgmId other) {
        return this.value.compareTo(other.value);
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof EgmId && Objects.equals(((EgmId) obj).value, this.value);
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
