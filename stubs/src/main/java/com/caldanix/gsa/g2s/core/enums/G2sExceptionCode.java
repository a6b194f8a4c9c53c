// Stand-in for the maker's G2S library: the common face of its exception-code enumerations (integer code with its text).
package com.caldanix.gsa.g2s.core.enums;

/**
 * A G2S exception code: the integer carried on the wire and its text.
 */
public interface G2sExceptionCode {

    int getCode();

    String getText();

    /**
     * @return the constant of this enum with the given code, or null when none has it.
     */
    static <E extends Enum<E> & G2sExceptionCode> E fromCode(final Class<E> type, final int code) {
        for (final E value : type.getEnumConstants()) {
            if (value.getCode() == code) {
                return value;
            }
        }
        return null;
    }
}
