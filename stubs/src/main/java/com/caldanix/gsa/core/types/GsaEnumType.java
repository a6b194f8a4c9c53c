// Stand-in for the maker's G2S library: the common face of its enumerated protocol values (facet, label).
package com.caldanix.gsa.core.types;

/**
 * An enumerated protocol value: its facet is the text used on the wire (e.g. "G2S_cabinet"), its label a readable name.
 */
public interface GsaEnumType {

    String getFacet();

    /** @return a readable name; by default the facet as {@link #toLabel(String)} words it. */
    default String getLabel() {
        return toLabel(getFacet());
    }

    /**
     * True for the values the G2S standard defines (facet prefix "G2S_"), false for vendor extensions.
     */
    default boolean isOriginal() {
        return getFacet() != null && getFacet().startsWith("G2S_");
    }

    /**
     * @return the constant of this enum whose facet (or constant name) is exactly the given text, or null when none is.
     */
    static <E extends Enum<E> & GsaEnumType> E fromFacet(final Class<E> type, final String facet) {
        for (final E value : type.getEnumConstants()) {
            if (value.getFacet().equals(facet) || value.name().equals(facet)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Turns a facet such as "G2S_noteAcceptor" into a label such as "Note Acceptor".
     */
    static String toLabel(final String facet) {
        final String name = facet.indexOf('_') >= 0 ? facet.substring(facet.indexOf('_') + 1) : facet;
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (i == 0) {
                sb.append(Character.toUpperCase(c));
            } else if (Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))) {
                sb.append(' ').append(c);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
